// Stand-in for the outside charting library com.ixvevio: shows the series' values under the finger; nothing is drawn here.
package com.ixvevio.charting.modifiers;

public class RolloverModifier extends GestureModifierBase {
}
