/*
 * Shows the camera preview on a SurfaceView and tries to decode a barcode from every preview frame
 * with zxing. The surface callbacks own the camera: surfaceCreated opens it and starts the preview
 * with this activity as the frame callback, and surfaceDestroyed or a successful decode releases
 * it through closeCamera. The first decoded frame sets result code 20 with the "format" and
 * "result" extras and finishes the activity. A frame with no code in it is dropped.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

/**
 * 二维码扫描页：相机预览帧交给 zxing 解码，解出后以结果码 20 返回，
 * 附 "format"（码制名，如 QR_CODE）和 "result"（扫到的文字），由 SearchFragment 处理。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	/** SearchFragment 只认这个结果码 */
	public static final int RESULT_CODE_SCAN = 20;
	private Camera camera;
	/**
	 * One reader serves every frame, and the finally block in onPreviewFrame resets it after each
	 * attempt, whether a code was found or not.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_page);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
		// 老设备上相机预览面要求这个类型
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none, which the next check handles.
			camera = Camera.open();
			if (camera == null) {// 没有后置摄像头
				ToaskShow.showToast(this, "未发现摄像头", 0);
				finish();
				return;
			}
			camera.setDisplayOrientation(90);// 竖屏预览
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			PrintLog.printError(TAG, "打开摄像头失败：" + e);
			ToaskShow.showToast(this, "无法打开摄像头", 0);
			// Releases a camera that opened but then failed later in setup; if open itself threw,
			// the field is still null and this does nothing.
			closeCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview cannot outlive its surface, so the camera is released whenever the surface
		// goes away, for example when the activity is hidden.
		closeCamera();
	}

	/**
	 * 每一帧预览（默认 NV21，前 宽×高 个字节是亮度）解一次码；没找到就等下一帧。
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read from the camera passed in on every frame, so the luminance
		// source always matches the frame's real width and height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// No code in this frame: return and wait for the next one; the finally block still
			// resets the reader.
			return;
		} finally {
			reader.reset();
		}
		// The camera is released before finishing, and closeCamera clears the preview callback, so
		// no more frames reach this method.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("format", result.getBarcodeFormat().toString());
		intent.putExtra("result", result.getText());
		setResult(RESULT_CODE_SCAN, intent);
		finish();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stop and release so that no frame is delivered for a
			// released camera. Setting the field to null makes a second call a no-op, as when
			// surfaceDestroyed follows a decode.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
