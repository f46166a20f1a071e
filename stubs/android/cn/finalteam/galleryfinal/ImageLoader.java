// Stand-in for GalleryFinal's image loader type: how the app would show a picked photo.
package cn.finalteam.galleryfinal;

import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(ImageView imageView, String path);
}
