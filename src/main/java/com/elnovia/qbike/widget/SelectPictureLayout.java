/*
 * Shows chosen photos in a grid followed by an add item, adds photos by camera or gallery through
 * GalleryFinal, and reports the chosen list to an optional listener. An init overload must run
 * after construction, since it stores the Activity used by the dialog and permission check and
 * creates the adapter over selectedPics. Taps go from onItemClick to the photo dialog or the
 * gallery, dialog buttons go through onClick, and onHanlderSuccess rebuilds selectedPics and
 * picList and refreshes the grid.
 */
package com.elnovia.qbike.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.AdapterViewHolder;
import com.elnovia.qbike.adapter.ViewHolderAdapter;
import com.elnovia.qbike.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, GalleryFinal.OnHanlderResultCallback {

    private int maxCount = 1;
    private Context context;
    private Activity activity;
    private int columns = 4;
    private CustomAlertDialog alertDialog;

    private PicAdapter adapter;
    /**
     * Grid contents: the chosen photos plus, while there are fewer than maxCount, addPhoto at the
     * end.
     */
    private List<PhotoInfo> selectedPics = new ArrayList<>();
    /**
     * The chosen photos without the add item; the listener and getPicList receive this list.
     */
    private List<PhotoInfo> picList = new ArrayList<>();

    private PhotoInfo addPhoto = new PhotoInfo();
    private final String addMark = "PhotoAddMark";
    private int addIcon = R.drawable.icon_picture_add;

    private PictureSelectedListener pictureSelectedListener;
    private GridView gridView;


    public SelectPictureLayout(Context context) {
        this(context, null);
    }

    public SelectPictureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectPictureLayout, defStyleAttr, 0);
        // Absent attributes give one photo and four columns.
        maxCount = typedArray.getInt(R.styleable.SelectPictureLayout_pictureMaxCount, 1);
        columns = typedArray.getInt(R.styleable.SelectPictureLayout_columns, 4);
        View view = LayoutInflater.from(context).inflate(R.layout.select_picture_layout, this, true);
        setClickable(true);
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        gridView = (GridView) view.findViewById(R.id.gv_pic_list);
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(this);

        typedArray.recycle();

        // placeholder item that opens the add-photo dialog
        addPhoto.a(addMark);
        // The grid starts with only the add item; convert and onItemClick test c() against addMark
        // to tell it from real photos.
        selectedPics.add(addPhoto);
    }

    class PicAdapter extends ViewHolderAdapter<PhotoInfo> {

        public PicAdapter(Context context, List<PhotoInfo> list, int itemViewLayoutId) {
            super(context, list, itemViewLayoutId);
        }

        @Override
        public void convert(AdapterViewHolder helper, PhotoInfo item, int position) {
            if (!item.c().equals(addMark)) {
                helper.setImage(R.id.siv_pic, item.c());
            } else {
                helper.setImageRes(R.id.siv_pic, addIcon);
            }
        }
    }

    private void openCamera() {
        // Below Marshmallow, or when the camera permission is not denied, the camera request goes
        // out at once; when it is denied only the permission is requested and nothing opens in
        // this call.
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                String[] permissions = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(activity, permissions, 101);
            } else {
                GalleryFinal.b(101, this);
            }
        } else {
            GalleryFinal.b(101, this);
        }
    }

    private void openGallery(List<PhotoInfo> picList) {
        // Request code 100 is the one onHanlderSuccess treats as a full replacement; the current
        // picList goes to the builder.
        GalleryFinal.b(100, new FunctionConfig.Builder()
                .a(columns)
                .a(true)
                .b(true)
                .c(true)
                .a(picList)
                .f(true)
                .g(true)
                .a(), this);
    }

    private void showPhotoDialog() {
        alertDialog = new CustomAlertDialog(activity);

        //弹出层
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_photo, null);
        alertDialog.addContentView(view);
        alertDialog.hideBottomLayout();

        View camera = view.findViewById(R.id.camera);
        View photo = view.findViewById(R.id.photo_select);
        View cancel = view.findViewById(R.id.cancle);

        camera.setOnClickListener(this);
        photo.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        AppUtils.showMessage(errorMsg);
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
        // With maxCount 3 and [p1, add], a 101 result [p2] gives [p1, p2], picList copies it and
        // add is appended; a further 101 result [p3] gives [p1, p2, p3] and no add item.
        switch (requestCode) {
            case 100:
                // picList becomes the returned list itself while selectedPics copies its entries,
                // so appending the add item below leaves picList without it.
                picList = photoList;
                selectedPics.clear();
                selectedPics.addAll(photoList);
                break;

            case 101:
                selectedPics.remove(addPhoto);
                selectedPics.addAll(photoList);
                // Copied before the add item is put back, so picList holds only photos.
                picList = new ArrayList<>(selectedPics);
                break;
        }
        // With maxCount 1 a single photo removes the add item, after which tapping that photo goes
        // to the gallery.
        if (selectedPics.size() < maxCount) {
            selectedPics.add(addPhoto);
        }
        if (pictureSelectedListener != null) {
            pictureSelectedListener.onPictureSelected(picList);
        }
        // Needs init to have run, since adapter is created there.
        adapter.notifyDataSetChanged();
    }

    /**
     * activity feeds the dialog and permission check, and the adapter is built over selectedPics,
     * which onHanlderSuccess edits in place.
     */
    public void init(Activity activity) {
        this.activity = activity;
        adapter = new PicAdapter(context, selectedPics, R.layout.select_pic_item);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void init(Activity activity, int addDefaultResourceId) {
        this.activity = activity;
        this.addIcon = addDefaultResourceId;
        adapter = new PicAdapter(context, selectedPics, R.layout.select_pic_item);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public List<PhotoInfo> getPicList() {
        return picList;
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog first; camera and gallery then start their request.
        switch (v.getId()) {
            case R.id.camera:
                alertDialog.dismiss();
                openCamera();
                break;
            case R.id.photo_select:
                alertDialog.dismiss();
                openGallery(picList);
                break;
            case R.id.cancle:
                alertDialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a photo rather than the add item reopens the gallery on the current picList, and
        // its result replaces the whole selection.
        PhotoInfo photoInfo = (PhotoInfo) parent.getItemAtPosition(position);
        if (photoInfo.c().equals(addMark)) {
            showPhotoDialog();
        } else {
            openGallery(picList);
        }
    }

    public void setPictureSelectedListener(PictureSelectedListener pictureSelectedListener) {
        this.pictureSelectedListener = pictureSelectedListener;
    }

    public interface PictureSelectedListener {
        void onPictureSelected(List<PhotoInfo> pictureList);
    }
}
