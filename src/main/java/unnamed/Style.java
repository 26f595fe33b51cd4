package unnamed;

public final class Style {
    /** Root style holding the fallback values. */
    public static Style defaults;
    private Style parent;
    /**
     * Integer.MIN_VALUE marks an unset key, so it can never be stored as a real value.
     */
    private int[] values = new int[23];

    static {
        defaults = new Style(null);
        defaults.setValue(1, 0);
        defaults.setValue(0, -1);
        defaults.setValue(2, -1);
        defaults.setValue(4, 16777215);
        defaults.setValue(3, 255);
        defaults.setValue(5, -1);
        defaults.setValue(6, 0);
        defaults.setValue(7, 0);
        defaults.setValue(8, 1);
        defaults.setValue(9, 4);
        defaults.setValue(10, 0);
        defaults.setValue(11, 0);
        defaults.setValue(12, 0);
        defaults.setValue(16, 0);
        defaults.setValue(17, 0);
        defaults.setValue(18, 4);
        defaults.setValue(19, 0);
        defaults.setValue(20, 5);
        defaults.setValue(21, 1);
    }

    /** Derives a new style from the default one. */
    public static Style derive() {
        return new Style(defaults);
    }

    /** Creates a style inheriting from the given parent, with a few values set locally. */
    public Style(Style parent) {
        this.parent = parent;

        for (int i = 0; i < 23; ++i) {
            this.values[i] = Integer.MIN_VALUE;
        }
        // These keys are set locally on every new style, so they never inherit from the parent. A
        // child of a style with key 9 set to 32 still reads 4 unless it is set again.
        this.setValue(10, 0);
        this.setValue(0, -1);
        this.setValue(2, -1);
        this.setValue(11, 0);
        this.setValue(12, 0);
        this.setValue(9, 4);
        this.setValue(8, 1);
    }

    /** Sets a value, overriding the inherited one. */
    public final Style setValue(int key, int value) {
        // The key must be in 0..22, or the array index fails.
        this.values[key] = value;
        return this;
    }

    /** Sets a value unless it is Integer.MIN_VALUE, which marks an unset value. */
    public final void setIfValid(int key, int value) {
        if (value != Integer.MIN_VALUE) {
            this.setValue(key, value);
        }
    }

    /** Gets a value, or the one from its parent if this style does not set it. */
    public final int getValue(int key) {
        int value;
        if ((value = this.values[key]) == Integer.MIN_VALUE) {
            // Every key that is read must be set somewhere up the chain, because defaults has a
            // null parent.
            return this.parent.getValue(key);
        }
        return value;
    }

    public final BitmapFont getFont() {
        return FontRegistry.getFont(this.getValue(1), this.getValue(6));
    }

    /**
     * first goes to key 9 and second to key 8.
     */
    public final Style setSpacing(int first, int second) {
        this.setValue(9, first);
        this.setValue(8, second);
        return this;
    }
}
