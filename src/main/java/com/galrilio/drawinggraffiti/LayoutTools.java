/*
 * An empty public class that declares no fields or methods.
 */
package com.galrilio.drawinggraffiti;

public class LayoutTools {
}
