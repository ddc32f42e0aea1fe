/*
 * Checks and requests camera, storage and audio permissions for one activity and shows a blocking
 * dialog when a permission is denied. requestPermissions asks for camera and storage in one batch.
 * onRequestPermissionsResult then either advances the pending queue or opens a dialog whose code
 * picks its text and button action. pendingRequests holds the dialog codes waiting their turn, and
 * while one dialog from this class is showing, new codes are queued behind it. Below API 22, audio
 * access is exercised by briefly reading from the microphone on a background thread.
 */
package com.melnetor.selfie.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.CommonDialog;
import com.melnetor.util.PermissionUtil;
import com.cydelor.common.utils.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;

final public class PermissionHelper {
	
	/**
	 * Used for the permission checks, for building dialogs, for opening settings and for finish on
	 * cancel.
	 */
	private Activity activity;
	
	/**
	 * Dialog codes waiting to be shown. The head is the code currently or next on screen, and it
	 * is polled off only once requestNextPermission finds its permission granted.
	 */
	private ArrayDeque<Integer> pendingRequests = new ArrayDeque<Integer>();
	
	/**
	 * Most recent dialog built here; it is checked so that a second dialog is queued instead of
	 * stacked.
	 */
	private Dialog permissionDialog = null;
	public PermissionHelper(Activity act) {
		activity = act;
	}
	
	
	/**
	 * Only missing permissions go into the request, and nothing is requested when camera and
	 * storage are both granted. For example, if only storage is missing, a one-element array is
	 * sent with request code 1100.
	 */
	public void requestPermissions() {
    	ArrayList<String> stillNeedRequestPermission = new ArrayList<String>();
        boolean isHasPermission = PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA);
        if (!isHasPermission) {
            stillNeedRequestPermission.add(Manifest.permission.CAMERA);
        }

        isHasPermission = PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isHasPermission) {
            stillNeedRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        int requestCode = 1100;
        int len = stillNeedRequestPermission.size();
        if(stillNeedRequestPermission.size() > 0) {
            String[] permissionsArray = new String[len];
            for(int i = 0;i < stillNeedRequestPermission.size();i++)
                permissionsArray[i] = stillNeedRequestPermission.get(i);
            PermissionUtil.requestPermissions(activity, permissionsArray, requestCode);
        }
    	
        // Below API 22 the microphone probe runs whatever the outcome of the check above.
        if (Build.VERSION.SDK_INT < 22) {
        	requestAudioPermission();
        }
	}
	
	/**
	 * Opens a 44100 Hz mono 16-bit recorder, starts it, reads one buffer and stops it. A read of 0
	 * or fewer samples is only logged. This runs on its own thread so the caller is not blocked,
	 * and release is attempted in finally even after an exception.
	 */
	protected void requestAudioPermission() {
		Thread thread = new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	AudioRecord record = null;
            	try {
            		int minBufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            		record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);
            		short[] audioBuffer = new short[minBufSize];
                    record.startRecording();
                    int numSamplesRead = record.read(audioBuffer, 0, audioBuffer.length);
                    if (numSamplesRead <= 0) {
                    	Logger.d("SelfiePermission", "未获得录音权限\n请到系统设置修改");	
                    }
            		record.stop();
                } catch (Exception e) {
                	Logger.d("SelfiePermission", e.toString());
                } finally {
                	if (record != null) {
				        	try {
				        		record.release();
							} catch (Exception e) {
								Logger.d("SelfiePermission", "record release error !!!");
							}
					}
                }
            }
        }, "RequestAudioPermissionThread");
      thread.start();
	}
	
	/**
	 * Returns the camera-and-storage check result; when that result is false, it also starts
	 * draining the pending queue, which can show a dialog.
	 */
	public boolean hasAllPermissions() {
		boolean hasCameraAndStoragePermission = PermissionUtil.hasCameraAndStorage(activity);
		if(!hasCameraAndStoragePermission)
			requestNextPermission();
		return hasCameraAndStoragePermission;
	}
	
	/**
	 * Walks the queue from the front. Granted codes are removed, the first still-denied code stays
	 * at the head and gets its dialog, and the loop stops there. An empty queue does nothing.
	 */
	public void requestNextPermission() {
		while(!pendingRequests.isEmpty()){
			int requestCode = pendingRequests.peek();

	        String permissionStr = PermissionUtil.permissionForCode(requestCode);
	        if(!PermissionUtil.hasPermission(activity, permissionStr)){
	            // 队首仍缺少权限，弹窗提示
	            showPermissionDialog(requestCode);
	            break;
	        }
	
	        pendingRequests.poll();
		}
	}
	
	/**
	 * Builds an intent for this app's details screen in system settings; the SDK 8 and lower
	 * branch targets the settings app's InstalledAppDetails component instead.
	 */
	private void openAppSettings(Context ctx) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		} else if (android.os.Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
		}
		activity.startActivity(intent);
	}
	
	/**
	 * While a dialog is up, a new code goes to the tail of the queue and nothing is shown.
	 * Otherwise the code is put at the head, unless already queued, and a non-cancelable dialog is
	 * built. Codes 1 to 3 ask again, and codes 4 to 6 relabel the confirm button and open
	 * settings.
	 */
	private void showPermissionDialog(final int code){
	    if(permissionDialog != null && permissionDialog.isShowing()){
	        if(!pendingRequests.contains(code))
	            pendingRequests.offer(code);
	        return;
	    }
	    if(!pendingRequests.contains(code))
	        pendingRequests.addFirst(code);
	    final Dialog dialog = CommonDialog.create(activity, null, null, null);
	    permissionDialog = dialog;
	    dialog.setCancelable(false);
	    TextView txt_content = dialog.findViewById(R.id.alter_dialog_main_text);
	
	    TextView txt_ok = dialog.findViewById(R.id.alter_dialog_confirm);
	
	    TextView txt_cancel = dialog.findViewById(R.id.alter_dialog_cancel);
	
	    if(code == 2){
	        txt_content.setText(activity.getString(R.string.request_storage_show_tips));
	    } else if(code == 1){
	        txt_content.setText(R.string.request_camera_show_tips);
	    } else if(code == 3){
	        txt_content.setText(R.string.request_record_show_tips);
	    } else if(code == 4){
	        txt_content.setText(R.string.request_setting_camera_permission);
	        txt_ok.setText(activity.getString(R.string.setting));
	    } else if(code == 5){
	        txt_content.setText(R.string.request_setting_storage_permission);
	        txt_ok.setText(activity.getString(R.string.setting));
	    } else if (code == 6) {
	    	txt_content.setText(R.string.request_setting_record_permission);
	        txt_ok.setText(activity.getString(R.string.setting));
	    }
	
	    txt_ok.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // The dialog is dismissed before acting, and the code stays in the queue, so the
	            // next requestNextPermission re-checks it.
	            dialog.dismiss();
	            switch(code){
	            case 1:
	                PermissionUtil.ensureCameraPermission(activity);
	                break;
	            case 2:
	                PermissionUtil.ensureStoragePermission(activity);
	                break;
	            case 3:
		        	PermissionUtil.ensureAudioPermission(activity);
	            	break;
	            case 4:
	            case 5:
	            case 6:
	                openAppSettings(activity);
	                break;
	            }
	        }
	    });
	
	    txt_cancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialog.dismiss();
				// Cancel finishes the activity for every code except the audio codes 3 and 6.
				if(code != 3 && code !=6)
	            	activity.finish();
	        }
	    });


	}
	
	/**
	 * Returns false as soon as a permission other than camera, audio or storage appears, even
	 * after earlier entries were handled; otherwise returns true. A granted entry advances the
	 * queue. A denial shows the ask-again code (camera 1, audio 3, storage 2) when the system
	 * still allows a rationale, and otherwise the settings code (camera 4, audio 6, storage 5).
	 */
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		if(permissions.length > 0) {
	        for(int i = 0; i < permissions.length;i++) {
	            String permission = permissions[i];
	            switch (permission) {
		            case Manifest.permission.CAMERA:
			            if(PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)){
			                requestNextPermission();
			            } else if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)){
			                showPermissionDialog(1);
			            } else {
			                showPermissionDialog(4);
			            }
			            break;
		
		            case Manifest.permission.RECORD_AUDIO:
		    	        if(!PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)){
	    	            	if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
	    	    	            showPermissionDialog(3);	    	            		
	    	            	} else {
	    	    	            showPermissionDialog(6);
	    	            	}
		                } else {
		                	requestNextPermission();
		                }
		                break;
		
		            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
		                if(PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
		                    requestNextPermission();
		                } else {
							// On a storage denial, the stored isFirstLaunchInMain value is set to
							// 0 when AppConfig reports isTurkeyRegion.
							if (AppConfig.getInstance().isTurkeyRegion()) {
								AppConfig.getInstance().putInt("isFirstLaunchInMain", 0);
							}
		                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
		                        showPermissionDialog(2);
		                    } else {
		                        showPermissionDialog(5);
		                    }
		                }
		                break;
		
		            default:
		                return false;
	            }
	        }
	    }
	    return true;

	}
}
