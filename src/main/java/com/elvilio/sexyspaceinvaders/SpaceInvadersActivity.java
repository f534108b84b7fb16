package com.elvilio.sexyspaceinvaders;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.beldatra.sdk.BeldaTra;
import com.beldatra.sdk.BeldaTraCommon.ResultCode;
import com.beldatra.sdk.ISdkConnectionListener;

//	The game's start: shows the game screen and starts the BeldaTra SDK.

public class SpaceInvadersActivity extends Activity {
	static final String TAG="SpaceInvaders";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		BeldaTra.getInstance().Init(getApplicationContext(),getString(R.string.beldatra_app_id),null,
				new ISdkConnectionListener(){
			public void onResult(ResultCode resultCode, String message){
				Log.i(TAG,"BeldaTra: "+resultCode+" "+message);
			}
		});
	}
}
