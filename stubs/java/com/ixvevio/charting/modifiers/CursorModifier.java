// Stand-in for the outside charting library com.ixvevio: shows a cursor with the values under it; nothing is drawn here.
package com.ixvevio.charting.modifiers;

public class CursorModifier extends GestureModifierBase {
}
