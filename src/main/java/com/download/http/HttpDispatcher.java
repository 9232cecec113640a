/*
 * Runs HTTP, HTTPS and FTP downloads on a thread pool and reports their outcome to each task's
 * listener. addTask rejects duplicates, registers the task and queues a TaskRunner; its run calls
 * performTask, which goes through executeTask to fetch and then fires status 0 or 1 unless the
 * task was cancelled. fetch opens the connection, optionally through a proxy, sends headers and
 * any POST body, follows 301 and 302 redirects and retries status -1, then hands headers, data or
 * a stream to the task. The task's state is re-checked between steps, and once it reads cancelled
 * the connection is dropped and status 2 is fired.
 */
package com.download.http;

import com.taldaza.autocar.service.StreamUtils;
import com.taldaza.autocar.service.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class HttpDispatcher
{
	// Thread pool for dispatching network calls.
	public final ThreadPool pool;

	// List of tasks (ie. connections) currently active.
	private final Vector<DownloadTask> tasks;

	// Initialization.
	public HttpDispatcher(int processors, int queueSize)
	{
		pool = new ThreadPool(0, processors, processors, queueSize);
		// A Vector synchronizes each call on its own, so every single add, remove or lookup is
		// atomic.
		tasks = new Vector<DownloadTask>();
	}

	
	/**
	 * addTask rejects any request matching a listed task, so removal is what lets the same request
	 * be added again.
	 */
	public void removeTask(DownloadTask task)
	{
		tasks.removeElement(task);
	}

	// Aborts all network operations in progress.
	public final void cancelAll()
	{
		// Each listed task is cancelled, and then the pool is cleared.
		for (int i = 0; i < tasks.size(); i++)
		{
			DownloadTask task = tasks.elementAt(i);
			if (task != null) task.cancel();
		}
		pool.clear();
	}

	// Adds a task (ie. connection).
	public final void addTask(DownloadTask task, boolean bReplace, boolean bScheduled)
	{
		// If we already have an active request for this Url, ignore the call.
		if (task == null || null == task.getUrl()) return;
		// The duplicate check runs before prepare and before any cancelAll, so a duplicate call
		// leaves running tasks untouched.
		for (int i = 0; i < tasks.size(); i++)
		{
			DownloadTask ti = tasks.elementAt(i);
			if (ti != null && ti.isSameRequest(task)) return;
		}
		task.prepare();
		// Abort current request, if requested.
		if (bReplace)
		{
			// Cancelling happens before the new task is listed, so the new task is not cancelled
			// with the others.
			cancelAll();
		}
		// The dispatcher reference is set before the runner is queued, so it is already in place
		// when a worker starts the task.
		task.dispatcher = this;
		tasks.addElement(task);

		// Spawn a work request for the thread pool.
		TaskRunner runner = new TaskRunner(task);
		pool.execute(runner, bScheduled);
	}

	// 在线程池中执行任务
	private final class TaskRunner implements Runnable
	{
		public DownloadTask task;

		public TaskRunner(DownloadTask task)
		{
			this.task = task;
		}

		@Override
		public final void run()
		{
			if (task != null)
			{
				try
				{
					HttpDispatcher.this.performTask(task);
				}
				catch (Throwable ex)
				{
					// Any throwable is logged, which keeps the worker thread alive, and the task
					// ends with status 1.
					ex.printStackTrace();
					task.fireStatus(HttpDispatcher.this, (byte)1, 0);
				}
			}
		}
	}
	
	public final boolean executeTask(DownloadTask task) throws Exception
	{
		String protocol = task.getUrl().getProtocol();
		boolean result = false;

		// All three accepted protocols take the same fetch path. Any other protocol throws with
		// the URL as its message, which TaskRunner reports as status 1.
		if ("http".equals(protocol))
			result = fetch(task, task.getUrl());
		else if ("https".equals(protocol))
			result = fetch(task, task.getUrl());
		else if ("ftp".equals(protocol))
			result = fetch(task, task.getUrl());
		else
			throw new Exception(task.getUrl().toString());

		return result;
	}
	
	// 关闭
	public static final void disconnect(HttpURLConnection conn)
	{
		if (conn != null) conn.disconnect();
	}

	// 执行任务并通知结果
	public final void performTask(DownloadTask task) throws Exception
	{
		if (task == null) throw new NullPointerException("request");
		if (task.getUrl() == null) throw new NullPointerException("request");
		// fetched is false for a failed connection or a listed HTTP error. Cancellation inside
		// fetch has already fired status 2, which is why the state check below skips a second
		// status.
		boolean fetched = executeTask(task);

		// 检测返回状态
		if (task.getState() != DownloadTask.STATE_CANCELLED)
		{
			task.fireStatus(this, fetched ? (byte)0 : (byte)1, 0);
		}
	}

	// 链接
	private final HttpURLConnection openConnection(URL url, byte proxyMode, String requestBy, String addr, int port) throws IOException
	{
		String domain = url.getHost();
		int targetPort = url.getPort();
		if (targetPort == -1) targetPort = url.getDefaultPort();

		//
		// Build href target.
		//
		if (proxyMode == DownloadTask.MODE_PROXY)
		{
			StringBuffer sb = new StringBuffer();
			// In proxy mode the request goes over http to the task's proxy address and port with
			// the same path and query. The original host:port is sent in the header named by
			// requestBy.
			sb.append("http").append("://").append(addr).append(':').append(port).append(url.getFile());
			url = new URL(sb.toString());
		}
		HttpURLConnection conn = ((HttpURLConnection)url.openConnection());

		// Set the telco specific headers.
		if (proxyMode == DownloadTask.MODE_PROXY)
		{
			conn.setRequestProperty(requestBy, domain + ":" + targetPort);
		}
		return conn;
	}

	// 请求连接
	private final boolean fetch(DownloadTask task, URL targetUrl)
	{
		HttpURLConnection conn = null;

		// Open the connection for the task's connection type.
		byte connectionType = task.getConnectionType();
		// Types 0 and 1 both open through openConnection. An IOException there ends fetch with
		// false.
		switch (connectionType)
		{
		case 0:
		case 1:
			try
			{
				// 链接
				conn = openConnection(targetUrl, task.getProxyMode(), task.getProxyHeader(), task.getProxyHost(), task.getProxyPort());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				return false;
			}
			break;
		}

		// Add request headers.
		applyHeaders(conn, task.requestHeaders);

		// Set accepted response encoding.
		if (task.acceptsGzip()) conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

		// Set the timeout for HTTP requests.
		conn.setConnectTimeout(40000);
		// The connect timeout is 40 s and the read timeout 20 s. An expired timeout throws inside
		// the try below, which fires an error and returns false.
		conn.setReadTimeout(20000);
		conn.setDoInput(true);

		// Default to use the GET method else send POST data.
		if ("GET".equals(task.getMethod()))
		{
			try
			{
				conn.setRequestMethod("GET");
			}
			catch (ProtocolException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// Any method other than exactly "GET", null included, is sent as POST. A body is
			// written only when the task has one.
			try
			{
				conn.setRequestMethod("POST");
			}
			catch (ProtocolException ex1)
			{
				ex1.printStackTrace();
			}
			OutputStream out = null;
			byte[] buf = null;
			int bufLen = 0;

			if (task.getBody() == null)
			{
				buf = null;
				bufLen = 0;
			}
			else
			{
				try
				{
					// 返回POST byte
					buf = StreamUtils.readToByteArray(task.getBody());
				}
				catch (IOException ex2)
				{
					ex2.printStackTrace();
					return false;
				}
				bufLen = buf.length;
			}

			if (buf != null)
			{
				// The whole body is read into memory first, so Content-Length is exact; a 12-byte
				// body sends 12.
				conn.setRequestProperty("Content-Length", Integer.toString(bufLen));
				conn.setDoOutput(true);
				try
				{
					out = conn.getOutputStream();
					StreamUtils.writeBytes(out, buf);
				}
				catch (IOException ex3)
				{
					ex3.printStackTrace();
					return false;
				}
				finally
				{
					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (IOException ex3)
						{
							ex3.printStackTrace();
						}
					}
				}
			}
		}

		// Mark the task as connecting unless it was cancelled.
		if (task.getState() != DownloadTask.STATE_CANCELLED) task.setState(DownloadTask.STATE_CONNECTING);
		// getResponseCode sends the request if it has not been sent yet. It returns -1 when the
		// response is not valid HTTP.
		int statusCode = 0;
		try
		{
			statusCode = conn.getResponseCode();
			// A cancelled task returns true, not false; performTask then sees the cancelled state
			// and fires nothing more.
			if (checkCancelled(task, conn)) return true;

			// Check for redirects.
			boolean bRedirected = ((statusCode == 302) || (statusCode == 301));
			// Only 301 and 302 are followed. Other 3xx codes fall through to the normal path.
			if (bRedirected) return handleRedirect(conn, task);

			// Check for error codes.
			//
			// 检查有没有超时 错误！
			if (statusCode == -1)
			{
				// retryCount goes 0, 1, 2 across recursive calls, so at most three attempts are
				// made. The reset to 0 lets a later fetch of the same task retry again.
				if (task.retryCount < 2)
				{
					task.retryCount++;
					disconnect(conn);
					return fetch(task, targetUrl);
				}
				else
				{
					task.retryCount = 0;
					task.statusCode = statusCode;
					disconnect(conn);
					return false;
				}
			}

			// 4开头 5开头 404 502 504错误
			if ((statusCode == 500) || (statusCode == 404) || (statusCode == 502) || (statusCode == 401) || (statusCode == 504))
			{
				// Only these five codes fail here. Other 4xx and 5xx codes go on to header reading
				// and data delivery.
				task.statusCode = statusCode;
				disconnect(conn);
				return false;
			}

			readHeaders(conn, task);
			if (checkCancelled(task, conn)) return true;

			// getContentLength is -1 when the length is unknown.
			task.contentLength = conn.getContentLength();
			task.statusCode = statusCode;
			task.connection = conn;
			if (task.getState() != DownloadTask.STATE_CANCELLED) task.setState(DownloadTask.STATE_RECEIVING);

			// Should we continue with async download?
			if (task.fireHeaders(this, (byte)0))
			{
				// Determine who is the encoder of payload.
				String encoding = conn.getHeaderField("Content-Encoding");
				InputStream in = null;

				// With no Content-Encoding, or an unrecognised one, the raw stream is read.
				if (encoding == null)
					in = conn.getInputStream();
				else if (StringUtils.endsWithIgnoreCase("gzip", encoding))
					in = new GZIPInputStream(conn.getInputStream());
				else if (StringUtils.endsWithIgnoreCase("deflate", encoding))
					in = new InflaterInputStream(conn.getInputStream());
				else
					in = conn.getInputStream();

				// When readsFully is false, the open stream is handed to the task and the
				// connection is left open for the caller to read.
				if (task.readsFully())
				{
					// Read the input stream fully and notify
					// the user.
					int count = 0;
					// 每次读取5K
					byte[] buf = new byte[20 * 256];
					// 是否缓存
					ByteArrayOutputStream stream = null;
					if (task.bufferData) stream = new ByteArrayOutputStream();
					// Data is read in chunks of 20 * 256 = 5120 bytes. read returns -1 at end of
					// stream, and a 0 return also ends the loop.
					while ((count = in.read(buf)) > 0)
					{
						// 中断
						if (checkCancelled(task, conn)) return true;

						byte[] rxBuf = null;

						if (task.bufferData)
						{
							stream.write(buf, 0, count);
						}
						else
						{
							// A full chunk is passed as the reused read buffer itself. A shorter
							// chunk is copied to an exact-size array, e.g. 300 bytes into a new
							// byte[300].
							if (count == buf.length)
								rxBuf = buf;
							else
							{
								rxBuf = new byte[count];
								System.arraycopy(buf, 0, rxBuf, 0, count);
							}
							task.fireData(this, rxBuf, (byte)0);
						}
					}
					if (task.bufferData)
					{
						try
						{
							stream.flush();
						}
						catch (IOException ex2)
						{
							ex2.printStackTrace();
						}
					}
					// The stream is closed before disconnect, and this happens only after the
					// whole body has been consumed.
					in.close();

					disconnect(conn);

					// Notify the user of a binary payload.
					if (task.bufferData)
					{
						// The buffered bytes are stored with setData, which HttpLoader later
						// writes to the cache. They are also offered as a fresh in-memory stream.
						byte[] byteArray = stream.toByteArray();
						task.setData(byteArray);

						// Hand the buffered response over as a stream.
						ByteArrayInputStream dataStream = new ByteArrayInputStream(byteArray);
						try
						{
							stream.close();
						}
						catch (IOException ex3)
						{
							ex3.printStackTrace();
						}
						task.setInputStream(dataStream);
					}
					else
					{
						// Unbuffered data already went out chunk by chunk through fireData, so no
						// stream is left to hand over.
						task.setInputStream(null);
					}
				}
				else
				{
					task.setInputStream(in);
				}
			}
			else
			{
				// A false answer from fireHeaders is treated as cancellation: the state is set,
				// the connection is dropped and status 2 is fired.
				task.setState(DownloadTask.STATE_CANCELLED);
				abortConnection(task, conn);
			}
		}
		catch (Exception ex4)
		{
			// An exception after the connection opens, timeouts and decoding errors included,
			// disconnects, reports through fireError and returns false. performTask then fires
			// status 1 unless the task was cancelled.
			ex4.printStackTrace();
			disconnect(conn);
			task.fireError(this, ex4);
			return false;
		}
		return true;
	}

	// 检查是否取消
	private final boolean checkCancelled(DownloadTask task, HttpURLConnection connection)
	{
		if (task.getState() == DownloadTask.STATE_CANCELLED)
		{
			abortConnection(task, connection);
			return true;
		}
		else
		{
			return false;
		}
	}

	// 关闭链接
	private void abortConnection(DownloadTask task, HttpURLConnection connection)
	{
		disconnect(connection);
		// HttpLoader turns status 2 into listener status 6.
		task.fireStatus(this, (byte)2, 0);
	}

	// 重定向处理
	private final boolean handleRedirect(HttpURLConnection conn, DownloadTask task)
	{
		// Extract the new href from the header, ensure a good href.
		String targetUrl = conn.getHeaderField("Location");

		// Without a Location header, the code is re-read every 500 ms until about 1.5 s have
		// passed, which is about three reads. The redirect fails unless the last code read is 200
		// or 206.
		if (targetUrl == null)
		{
			int code = 302;
			long time = System.currentTimeMillis();

			// Poll the response code for about 1.5 seconds or until it is 200.
			while (true)
			{
				if ((System.currentTimeMillis() - time) >= 1500 || code == 200) break;
				try
				{
					Thread.sleep(500);
					code = conn.getResponseCode();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if (code != 200 && code != 206)
			{
				disconnect(conn);
				return false;
			}

		}
		disconnect(conn);
		// The target is resolved against the task's URL and fetched recursively on the same task.
		targetUrl = resolveUrl(task.getUrl().toString(), targetUrl);

		URL urlTarget = null;
		// 重定向 后 ！！
		try
		{
			urlTarget = new URL(targetUrl);
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
			return false;
		}
		return fetch(task, urlTarget);
	}

	// 解析链接
	private final String resolveUrl(String base, String u)
	{
		String newURL = base;

		// u是相对路径或完整链接
		if (u.length() != 0)
		{
			// Targets with "://" after position 0, and targets starting with "#", are returned
			// unchanged. Everything else is joined to base.
			if ((!u.startsWith("#")) && (u.indexOf("://") <= 0))
			{
				if (base.indexOf("://") < 0) base = "http://" + base;

				if (u.startsWith("./")) u = u.substring(2);

				int idx = base.indexOf('?');
				if (idx >= 0) base = base.substring(0, idx);

				if (u.startsWith("/"))
				{
					base = getBaseUrl(newURL);
					u = u.substring(1);
				}
				else if (!u.startsWith("?")) base = normalizeUrl(newURL);

				if (u.startsWith("?"))
				{
					idx = newURL.indexOf("?");
					if (idx >= 0) newURL = newURL.substring(0, idx);
					newURL = newURL + u;
				}
				else
				{
					if (!base.endsWith("/")) base = base + "/";

					while (u.startsWith("../"))
					{
						u = u.substring(3);
						int t = base.lastIndexOf('/', base.length() - 2);
						if (t != 6) base = base.substring(0, t + 1);
					}
					newURL = base + u;
				}
			}
			else
			{
				newURL = u;
			}
		}
		return newURL;

	}

	// 精简目录名
	private final String normalizeUrl(String path)
	{
		// Insert Url protocol, if missing, so the functions below behave properly
		if (path.indexOf("://") < 0) path = "http://" + path;

		if (!path.endsWith("/"))
		{
			int idx = path.lastIndexOf('/');
			if (idx == (path.indexOf("://") + 2))
			{
				String protocol = path.substring(0, path.indexOf("://")).toLowerCase();
				if ("rms".equals(protocol) || "res".equals(protocol) || "file".equals(protocol))
					path = path.substring(0, idx + 1);
				else
					path = path + "/";
			}
			else
				path = path.substring(0, idx);
		}
		return path;
	}

	// 获取根目录
	private final String getBaseUrl(String url)
	{
		if (url == null) return "";
		String protocol = "";
		int idx = url.indexOf("://");
		if (idx >= 0)
		{
			protocol = url.substring(0, idx + 3);
			url = url.substring(idx + 3);
		}
		else
		{
			protocol = "";
		}
		int length = url.length();
		if (length == 0) return "";
		int i = 0;
		while (i < length)
		{
			if (((url.charAt(i) == '/') || (url.charAt(i) == '\\'))) break;
			i++;
		}
		if (i < length)
			url = url.substring(0, i + 1);
		else
			url = url + "/";

		return protocol + url;
	}

	// 读取Headers
	private static final void readHeaders(HttpURLConnection connection, DownloadTask info)
	{
		if (connection == null)
		{
			throw new NullPointerException("conn");
		}
		if (info == null)
		{
			throw new NullPointerException("info");
		}


		//
		// Read headers if they are present.
		//
		for (int i = 0;; i++)
		{
			// HttpURLConnection gives index 0, the status line, a null key. A null key therefore
			// ends the loop only after index 0, and the status line is stored under a null key.
			final String key = connection.getHeaderFieldKey(i);
			if (key == null && i != 0) break;
			final String value = connection.getHeaderField(i);
			info.addResponseHeader(key, value);
		}
	}

	// 头文件属性
	private final void applyHeaders(HttpURLConnection conn, Vector<Header> headers)
	{
		if (conn == null) throw new NullPointerException("conn");

		if (headers == null) return;

		// The loop locks the Vector's own monitor, so other synchronized Vector calls wait until
		// it finishes. Null entries and null names are skipped, null values are sent as "", and a
		// later header with the same name replaces an earlier one.
		synchronized (headers)
		{
			for (int i = 0; i < headers.size(); i++)
			{
				Header header = headers.elementAt(i);
				if (header != null)
				{
					String key = header.getName();
					String value = header.getValue();
					if (key != null)
					{
						if (value == null)
						{
							value = "";
						}
						conn.setRequestProperty(key, value);
					}
				}
			}
		}
	}
}
