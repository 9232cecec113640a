/*
 * Empty package-private class with no fields or methods.
 */
package com.taldaza.autocar.ui;

class EmptyMarker
{

}
