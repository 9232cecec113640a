/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.taldaza.autocar.ui.fragment;

 class EmptyHolder  {
}
