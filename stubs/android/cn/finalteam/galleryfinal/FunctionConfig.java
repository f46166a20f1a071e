// Stand-in for GalleryFinal's FunctionConfig: max count and preselected photos; the feature flags are ignored.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {
    final int maxSize;
    final List<PhotoInfo> selected;

    FunctionConfig(int maxSize, List<PhotoInfo> selected) {
        this.maxSize = maxSize;
        this.selected = selected;
    }

    public static class Builder {
        private int maxSize = 1;
        private final List<PhotoInfo> selected = new ArrayList<>();

        public Builder a(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder a(List<PhotoInfo> selected) {
            this.selected.clear();
            if (selected != null) {
                this.selected.addAll(selected);
            }
            return this;
        }

        public Builder a(boolean flag) { return this; }
        public Builder b(boolean flag) { return this; }
        public Builder c(boolean flag) { return this; }
        public Builder d(boolean flag) { return this; }
        public Builder e(boolean flag) { return this; }
        public Builder f(boolean flag) { return this; }
        public Builder g(boolean flag) { return this; }

        public FunctionConfig a() {
            return new FunctionConfig(maxSize, new ArrayList<>(selected));
        }
    }
}
