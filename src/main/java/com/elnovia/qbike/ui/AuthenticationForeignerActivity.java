/*
 * Collects a name, ID number, nationality and two photos for identity verification, then posts
 * them in one multipart request. Tapping either photo view builds a choice dialog whose camera and
 * gallery buttons carry a tag: 1 for the in-hand photo and 2 for the certificate. onClick turns
 * the tag and the chosen button into request codes 100 to 103, and onHanlderSuccess maps each code
 * back to the path field and image view it fills. A camera request may first pass through a
 * runtime permission request, whose result BaseActivity routes to onPermissionsGranted with the
 * same code. handleResponse treats message code 104 as a successful submission and opens
 * MainActivity.
 */
package com.elnovia.qbike.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.elnovia.qbike.R;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.SquareImageView;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is set and the annotated fields and click handler are wired by x.view().inject in
 * BaseActivity.onCreate, so these fields stay null until super.onCreate has run.
 */
@ContentView(R.layout.activity_authentication_foreigner)
public class AuthenticationForeignerActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

    @ViewInject(R.id.authentication_in_hand)
    SquareImageView inHandImage;

    @ViewInject(R.id.authentication_certificate)
    SquareImageView certificateImage;

    @ViewInject(R.id.name)
    EditText nameEdit;

    @ViewInject(R.id.id_number)
    EditText idNumberEdit;

    @ViewInject(R.id.nationality)
    EditText nationalityEdit;

    /**
     * photoDialog is replaced on every photo-view tap and dismissed from onClick. Both path fields
     * stay null until a photo result arrives, and the confirm checks require both before
     * submitting.
     */
    CustomAlertDialog photoDialog;
    String inHandPhotoPath;
    String certificatePhotoPath;


    /**
     * Reads the three text fields and wraps both stored paths as File objects; onBtnClick calls
     * this only after every field and path is non-empty. The 104 passed with the callback is the
     * code that handleResponse and handleResponseError match on message.what.
     */
    private void submitAuthentication() {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/user/auth");
        // Multipart is needed because the two photos travel as file parts alongside the text
        // parameters.
        params.setMultipart(true);
        params.addParameter("realName",nameEdit.getText().toString());
        params.addParameter("idNo", idNumberEdit.getText().toString());
        params.addParameter("nationality", nationalityEdit.getText().toString());
        params.addBodyParameter("handIdPhoto", new File(inHandPhotoPath));
        params.addBodyParameter("frontIdPhoto", new File(certificatePhotoPath));
        params.post(new QbikeCallback<>(this, 104));
    }

    /**
     * When AppUtils.isMarshmallowOrAbove() is true and camera permission is denied, it requests
     * the permission under the same code (101 or 102) instead.
     * BaseActivity.onRequestPermissionsResult then calls onPermissionsGranted, which repeats the
     * GalleryFinal.b call with that code, or onPermissionsDenied, which only logs.
     */
    private void openCamera(int requestCode) {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(AuthenticationForeignerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                GalleryFinal.b(requestCode, this);
            }
        } else {
            GalleryFinal.b(requestCode, this);
        }
    }

    /**
     * The confirm checks run in field order and stop at the first gap, each one showing a message
     * and returning. For example, a form that is complete except for the certificate photo passes
     * four checks and stops at the last.
     */
    @Event({R.id.authentication_in_hand, R.id.authentication_certificate,R.id.confirm})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    AppUtils.showMessage("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                    AppUtils.showMessage("请输入证件号");
                    return;
                }
                if (TextUtils.isEmpty(nationalityEdit.getText().toString())) {
                    AppUtils.showMessage("请输入国籍");
                    return;
                }
                if (TextUtils.isEmpty(inHandPhotoPath)) {
                    AppUtils.showMessage("请上传证件照");
                    return;
                }
                if (TextUtils.isEmpty(certificatePhotoPath)) {
                    AppUtils.showMessage("请上传证件照");
                    return;
                }
                submitAuthentication();
                break;
            // Tag 1 on the camera and gallery buttons tells onClick the picture belongs to the
            // in-hand view. The cancel button gets no tag because onClick never reads it on that
            // branch.
            case R.id.authentication_in_hand:
                photoDialog = new CustomAlertDialog(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
                photoDialog.addContentView(dialogView);
                photoDialog.hideBottomLayout();
                View camera = dialogView.findViewById(R.id.camera);
                View photo = dialogView.findViewById(R.id.photo_select);
                View cancle = dialogView.findViewById(R.id.cancle);
                camera.setOnClickListener(this);
                photo.setOnClickListener(this);
                cancle.setOnClickListener(this);
                camera.setTag(1);
                photo.setTag(1);
                break;
            // Same dialog as above, but tag 2 sends the result to the certificate view.
            case R.id.authentication_certificate:
                photoDialog = new CustomAlertDialog(this);
                View dialogView1 = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
                photoDialog.addContentView(dialogView1);
                photoDialog.hideBottomLayout();
                View camera1 = dialogView1.findViewById(R.id.camera);
                View photo1 = dialogView1.findViewById(R.id.photo_select);
                View cancle1 = dialogView1.findViewById(R.id.cancle);
                camera1.setOnClickListener(this);
                photo1.setOnClickListener(this);
                cancle1.setOnClickListener(this);
                camera1.setTag(2);
                photo1.setTag(2);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        GalleryFinal.b(requestCode, this);
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        AppUtils.showMessage(errorMsg);
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * An empty photoList returns early and keeps any earlier path. Codes 100 (gallery) and 101
     * (camera) fill the in-hand path and view; 102 (camera) and 103 (gallery) fill the certificate
     * ones. Each stores c() of the first item, and that path is what submitAuthentication later
     * uploads.
     */
    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
        hideProgress();
        if (photoList.size() == 0) {
            return;
        }
        PhotoInfo photoInfo = photoList.get(0);
        Logger.getInstance().log("photo", photoInfo.b() + "," + photoInfo.a());
        switch (requestCode) {
            case 100:
                inHandPhotoPath = photoList.get(0).c();
                x.image().bind(inHandImage, inHandPhotoPath);
                break;
            case 101:
                inHandPhotoPath = photoList.get(0).c();
                x.image().bind(inHandImage, inHandPhotoPath);
                break;
            case 102:
                certificatePhotoPath = photoList.get(0).c();
                x.image().bind(certificateImage, certificatePhotoPath);
                break;
            case 103:
                certificatePhotoPath = photoList.get(0).c();
                x.image().bind(certificateImage, certificatePhotoPath);
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        Log.d("capture", "OnFailPermission");
    }

    /**
     * On message code 104, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so if it is
     * already in the task, the activities above it, this one included, are finished. A tracking
     * event follows.
     */
    @Override
    public void handleResponse(Message message) {
        hideProgress();
        switch (message.what) {
            case 104:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ToastUtils.trackEvent(R.string.string_talkingdata_0x1003);
                break;
        }
    }

    /**
     * Dismisses the progress dialog and returns BaseActivity's value, which is true.
     */
    @Override
    public boolean handleResponseError(Message message) {
        hideProgress();
        switch (message.what) {
            case 104:
                break;
        }
        return super.handleResponseError(message);
    }

    /**
     * Handles the dialog buttons. A tag of 1 selects the in-hand codes and any other value the
     * certificate codes: camera gives 101 or 102 through openCamera, and gallery gives 100 or 103
     * through GalleryFinal.a. The (int) cast unboxes the Integer stored by setTag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                photoDialog.dismiss();
                if ((int) v.getTag() == 1) {
                    openCamera(101);
                } else {
                    openCamera(102);
                }

                break;
            case R.id.photo_select:
                photoDialog.dismiss();
                if ((int) v.getTag() == 1) {
                    GalleryFinal.a(100, this);
                } else {
                    GalleryFinal.a(103, this);
                }
                break;
            case R.id.cancle:
                photoDialog.dismiss();
                break;
        }
    }

    /**
     * Runs after BaseActivity.onCreate has injected the layout and looked up titleBar, which the
     * next two lines configure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources(R.string.authentication);
    }
}
