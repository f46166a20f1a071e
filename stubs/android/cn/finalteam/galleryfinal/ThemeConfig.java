// Stand-in for GalleryFinal's ThemeConfig: the picking is done by system apps, so colors and icons are not used.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static class Builder {
        public Builder a(int colorRes) { return this; }
        public Builder b(int color) { return this; }
        public Builder g(int drawableRes) { return this; }
        public Builder h(int drawableRes) { return this; }
        public Builder i(int drawableRes) { return this; }
        public Builder j(int drawableRes) { return this; }
        public Builder k(int drawableRes) { return this; }
        public Builder l(int drawableRes) { return this; }

        public ThemeConfig a() {
            return new ThemeConfig();
        }
    }
}
