// Stand-in for GalleryFinal's CoreConfig: keeps the context the picker is started from.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    final Context context;

    CoreConfig(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        // The loader and theme are unused: the stand-in shows no views of its own.
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            this.context = context.getApplicationContext();
        }

        // Default feature flags have no effect: the system apps do the picking.
        public Builder a(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig a() {
            return new CoreConfig(context);
        }
    }
}
