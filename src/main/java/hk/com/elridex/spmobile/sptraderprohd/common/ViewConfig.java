/*
 * Immutable per-view settings: a keyboard mode and source, a field kind, and a DataProvider for
 * prices. It also holds visibility and enabled flags, both true unless the longer constructor sets
 * them.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;

public class ViewConfig {
    private KeyboardType mode;
    private KeyboardType primarySource;
    private FieldKind secondarySource;
    private DataProvider provider;
    /**
     * Defaults apply when the four-argument constructor is used.
     */
    private boolean visible = true;
    private boolean enabled = true;

    public ViewConfig(KeyboardType mode, KeyboardType primarySource,
                      FieldKind secondarySource, DataProvider provider) {
        this.mode = mode;
        this.primarySource = primarySource;
        this.secondarySource = secondarySource;
        this.provider = provider;
    }

    public ViewConfig(KeyboardType mode, KeyboardType primarySource,
                      FieldKind secondarySource, DataProvider provider, boolean visible, boolean enabled) {
        // Delegates the shared fields, then overrides the two flags.
        this(mode, primarySource, secondarySource, provider);
        this.visible = visible;
        this.enabled = enabled;
    }

    public FieldKind getSecondarySource() {
        return secondarySource;
    }

    public DataProvider getProvider(){
        return this.provider;
    }

    public KeyboardType getMode() {
        return mode;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
