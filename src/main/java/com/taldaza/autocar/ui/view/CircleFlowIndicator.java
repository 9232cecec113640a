package com.taldaza.autocar.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taldaza.autocar.R;

/**
 * Draws circle for FlowIndicator.
 */
public class CircleFlowIndicator extends View  {
	private float radius = 4;
	/**
	 * Separate draw radii exist because a stroked circle is shrunk by half its stroke width. Its
	 * outer edge then lines up with a filled circle: radius 4 with stroke 2 draws at 3.
	 */
	private float normalRadius = radius;
	private float selectedRadius = radius;
	private float spacing = 4;
	private int pageCount = 0;
	
	private final static int STYLE_STROKE = 0;
	private final static int STYLE_FILL = 1;

	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentScroll = 0;

	private int currentIndex = 0;
	private int flowWidth = 0;

	private boolean autoHide = false;



	/**
	 * Create CircleFlowMonitor
	 * 
	 * @param context A Context object used to access application assets.
	 */
	public CircleFlowIndicator(Context context) {
		super(context);
		configurePaints(0xFF08B2FF, 0xFF08B2FF, STYLE_FILL, STYLE_STROKE);
	}

	/**
	 * Create CircleFlowMonitor
	 * 
	 * @param context A Context object used to access application assets.
	 * @param attrs An AttributeSet object whose properties are used to set the properties of the FlowMonitor.
	 * @see CircleFlowIndicator
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int defaultFillColor = 0xFF08B2FF;
		// Attributes are read by their position in the CircleFlowIndicator styleable, so these
		// indices must follow its order.
		int fillColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, defaultFillColor);
		int fillType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);

		int defaultPageColor = 0x4408B2FF;
		int pageColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, defaultPageColor);
		int pageType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);

		// Both draw radii are reset here, before configurePaints shrinks them for stroked styles;
		// reversing the order would lose that shrink.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4f);
		normalRadius = radius;
		selectedRadius = radius;

		spacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, 10f);
		a.recycle();

		configurePaints(fillColor, pageColor, fillType, pageType);
	}

	private void configurePaints(int selectedColor, int normalColor, int selectedStyle, int normalStyle) {

		switch (normalStyle) {
			case STYLE_FILL:
				normalPaint.setStyle(Paint.Style.FILL);
				break;
			default: {
				normalPaint.setStyle(Paint.Style.STROKE);
				float strokeWidth = normalPaint.getStrokeWidth();
				if (strokeWidth == 0) {
					strokeWidth = 1f / getResources().getDisplayMetrics().density;
				}
				// 描边宽度算一半在外圈，一半在内圈
				normalRadius -= (strokeWidth / 2f);
			}
		}
		normalPaint.setColor(normalColor);

		switch (selectedStyle) {
			case STYLE_STROKE: {
				selectedPaint.setStyle(Paint.Style.STROKE);
				float strokeWidth = normalPaint.getStrokeWidth();
				if (strokeWidth == 0) {
					strokeWidth = 1f / getResources().getDisplayMetrics().density;
				}
				// 描边宽度算一半在外圈，一半在内圈
				selectedRadius -= (strokeWidth / 2f);		
				break;
			}
			default:
				selectedPaint.setStyle(Paint.Style.FILL);
				break;
		}
		selectedPaint.setColor(selectedColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int startPadding = this.getPaddingLeft();
		// Always draws four dots; pageCount plays no part in it.
		int imageCount = 4;

		// 空心圆圈
		for (int i = 0; i < imageCount; i++){
			// Dot centres are spacing apart, and the first sits at left padding plus radius. With
			// padding 0, radius 4 and spacing 10, the centres are at 4, 14, 24 and 34.
			canvas.drawCircle(startPadding + radius + i * spacing + 0, this.getPaddingTop() + radius, normalRadius, normalPaint);
		}

		// 一圈
		canvas.drawCircle(startPadding + radius + this.currentIndex * spacing + 0, this.getPaddingTop() + radius, selectedRadius, selectedPaint);


	}

	/**
	 * <p>Set current page of this indicator</p>
	 *
	 * @param current
	 */
	public void setCurrentIndex(int current) {
		// There is no range check. An index outside 0..3 draws the selected dot away from the four
		// outlines.
		this.currentIndex = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(this.measureWidth(), this.measureHeight());
	}

	/**
	 * Determines the width of this view
	 *
	 * @return The width of the view
	 */
	private int measureWidth() {
		// Spans four dots, from the first centre minus radius to the last centre plus radius, plus
		// 1. With radius 4 and spacing 10 that is 8 + 30 + 1 = 39. Padding and the measure specs
		// are not taken into account.
		return (int) (radius * 2 + spacing * 3) + 1;
	}

	/**
	 * Determines the height of this view
	 *
	 * @return The height of the view
	 */
	private int measureHeight() {
		// One dot's diameter plus 1; with radius 4 this is 9.
		return (int) (radius * 2) + 1;
	}

}
