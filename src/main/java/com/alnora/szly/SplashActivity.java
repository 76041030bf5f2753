/*
 * Runs the app's launch screen. It shows author and scenic texts from an asset config, unpacks
 * bundled content on first install or after a version change, loads tour data, and then opens
 * AudioTourTestActivityNew. Work passes through three handlers: handlerfortime takes timer ticks
 * and stage messages, handlerRes shows unzip progress and signals its end, and handler reacts to
 * loaded scene data and to load-name broadcasts. The flags bCopyEnd, bInitScene and
 * bDataInitialization are set by background tasks and handlers. The once-a-second tick starts the
 * tour once assets are copied, tour data is read and location is ready, with a 10-second fallback
 * after the data is ready.
 */
package com.alnora.szly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.szly.ForJson.SpotTypeClass;
import com.alnora.szly.data.DataLoad;
import com.alnora.szly.floatwindow.FloatWindowService;
import com.alnora.szly.happytour.download.FileUtil;
import com.alnora.szly.happytour.download.MultiDownloadNew;
import com.alnora.szly.happytour.map.utils.PackageInfos;
import com.alnora.szly.happytour.utils.AssetsUtil;
import com.alnora.szly.happytour.utils.Configure;
import com.alnora.szly.happytour.utils.DebugTool;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.MyDefinition;
import com.alnora.szly.happytour.utils.ZipUtil_data_custom;
import com.alnora.szly.image.ImageDownLoader;
import com.alnora.szly.service.GenLocation;
import com.alnora.szly.service.GlobalParam;
import com.alnora.szly.service.ResourceUnzipRunnable;
import com.alnora.szly.trace.TraceCollection;
import com.alnora.szly.upload.HttpMultipartPost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	public static final int TIME = 1001; //判断程序是否运行的消息
	public static final int Jiazaiend = 1002; //加载内容完毕的消息
	public static final int TIME_TXT = 1050;
	/**
	 * Sent from init_setup when the installed version differs from the stored one; handlerfortime
	 * then dismisses the progress dialog and runs the extraction again.
	 */
	public static final int begdon = 1020;
	private static final int MIN_INTERVAL_TIME = 1;
	public static TextView txt_loadcontent;
	public static String strLoading = "";
	
    /**
     * Static, so it outlives a single activity instance; onCreate resets it so the 10-second
     * fallback in handler only fires for a launch that has not yet started the tour.
     */
    private static Boolean bSplashDone = false; 
    public static List<String> totalfile = new ArrayList<String>();
    public TextView sp_text, txt_download_desc;
    RelativeLayout splash;
    ImageView splpic;
    AnimationDrawable animationDrawable;
    private ImageView imgView;
    TextView aut_name,forjiexi;
    ImageView authorhead;
    PackageInfos pkgObj;
    Button canceldown;
    Button splash_entry;
    /**
     * Holds the activity weakly, so unzip progress messages still queued after the splash is gone
     * do not keep it alive, and they are dropped once it is finishing.
     */
    private  final UpdateProgressHandler handlerRes = new UpdateProgressHandler(this);
    
	/**
	 * Runs on the main thread; message 1 comes from SceneReadTask when tour data is loaded, and
	 * message 2 comes from the broadcast receiver with the name of the scene being loaded.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);

			if (isFinishing()) {
				return;
			}
			switch (message.what) {
				 case 1:
					 bDataInitialization = true;
					 MyApp.getInstance().startBaiduLocation();
					
					 setText(getResources().getString(R.string.txt_where_you_are));
					 // Fallback: if the readiness checks in timerTask have not started the tour
					 // within 10 seconds of the data being ready, start it anyway, unless this
					 // splash has finished meanwhile.
					 new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							if(!bSplashDone && !isFinishing()){
								startTour();
							}
							
						}
					}, 10*1000);
					 
					 break;
				 
				 case 2:
					 // Once data is ready the location prompt stays on screen and later scene
					 // names are ignored.
					 if( !bDataInitialization )
					 	setText(loadSceneName);

					 break;
			}
			
		    
			
			
		};
	};

	
	/**
	 * Sets bSplashDone first so the 10-second fallback cannot start the tour again, then cancels
	 * and clears the timer so a tick already queued is dropped by the TIME case; the next screen
	 * opens 500 ms later and this activity finishes.
	 */
	public void startTour(){
		bSplashDone = true;
		 timer.cancel();
		 timer = null;
		 
		 handlerRes.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				Intent intent = new Intent(SplashActivity.this, AudioTourTestActivityNew.class);
				startActivity(intent);
				finish();
				
			}
		}, 500);
	}
	
	/**
	 * Set by the Jiazaiend stage; InitScene does nothing until it is true.
	 */
	boolean bInitScene = false;
	Handler handlerfortime = new Handler() {
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			if (isFinishing()) {
				return;
			}
			switch (message.what) {
			case TIME:
				// A tick queued before startTour cancelled the timer is dropped.
				if (timer != null)
					timerTask();
				break;

			// Reached after the installed content is accepted (checkSceneData) or after extraction
			// ends (init_setup_cont); scene loading starts here only if the asset copy is done,
			// otherwise a later timer tick's InitScene call starts it.
			case Jiazaiend:
				mdata2 = new Date(System.currentTimeMillis());
				time2 = mdata2.getTime();
				bInitScene = true;
				if(bCopyEnd){
					InitScene();
				}
				break;
				
			case begdon:
				// A changed version re-extracts the content even though the install marker exists.
				progressDialog.dismiss();

				startUnzip();
				
				break;

			default:
				break;
			}
		};
	};
	
	int iInitScene = 0;
	/**
	 * Counts calls made after bInitScene is set; only the first one (count 0) launches
	 * SceneReadTask, so the calls repeated on every tick do not reload the scene data.
	 */
	private void InitScene(){
		if( bInitScene ){
			if( iInitScene == 0 ){
				SpotTypeClass.getInstance();
	  			new SceneReadTask().execute(new Object[1]);
			}
			iInitScene++;
		}
		
	}
	
	private String loadSceneName = "";
	public ProgressBar downloadDialogRes = null;
	private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();
    Date mdata1;
    long time1;
    Date mdata2;
    long time2;
    Date mdata3;
    long time3;
    public AlertDialog dlgs = null;
    Boolean cn = true;
    Window localWindow;

	private ProgressDialog progressDialog;

    Timer timer = new Timer();
    Timer timerfortxt = new Timer();
    boolean bDataInitialization = false;
    
    private Boolean first = true;

    
    /**
     * Null-checked because sp_text is only assigned partway through onCreate.
     */
    private void setText( String strText ){
    	if( sp_text != null )
    		sp_text.setText(strText);
		Log.v("locationready", "sp_text being set = " + strText);
    }
    
	/**
	 * Runs on the main thread once per timer tick, posted through handlerfortime.
	 */
	public void timerTask() {
		if (first) {
		
			mdata1 = new Date(System.currentTimeMillis());
			time1 = mdata1.getTime();
			first = false;
		}
	
     	mdata3 = new Date(System.currentTimeMillis());
		time3 = mdata3.getTime();

		// With a network connection the tour waits for the first location fix; without one,
		// location counts as ready so the tour can start offline.
		boolean bLocationReady = false; 
		if( MyApp.getInstance().getNetworkStatus() ){
			if( GenLocation.isFirstLocation ){
				bLocationReady = true;    //first location has been received
			}
		}
		else{
			bLocationReady = true;
		}
				
		// Called on every tick, so scene loading begins as soon as both the asset copy and the
		// Jiazaiend stage are done, whichever of them finishes last.
		if( bCopyEnd ){
			InitScene();
		}
		
		// Example: offline, copy finished and SceneReadTask done, so all three hold and the tour
		// starts on this tick; online with no fix yet, it waits for a later tick or the 10-second
		// fallback.
		if( bCopyEnd && bDataInitialization && bLocationReady){
			timer.cancel();
			
  			SpotTypeClass.getInstance();
  			TraceCollection.getInstance();
  			
  			MyApp.getInstance().getMainTourData();
  			
  			Log.v( "locationready", "startTour started ");
  			
			startTour();
		}
	}
	
        int i = 0;
        /**
         * Asset folder that InitTask copies into the main resource folder.
         */
        String assentmaindir = "mainresourse";
        /**
         * Set by InitTask on its background thread once the copy returns; read by timerTask and
         * the Jiazaiend case.
         */
        boolean bCopyEnd = false;
         
        /**
         * Prepares shared services and screen data, fills the author and scenic texts, starts
         * resource unpacking on its own thread and starts the one-second tick; the choice between
         * unpacking and loading is left to init_setup, which is started from onResume or the entry
         * button.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.start_splash);
            // A new launch in the same process gets its own fallback.
            bSplashDone = false;
            FloatWindowService.stopSpeakService();

            
            //populate CityInfo
            MyApp.getInstance().getCityInfo();
           
            
            GlobalParam.getCurrentAppType();
            
            registerBoradcastReceiver();

            
            GlobalParam.getInstance().getAppMainSceneType();
            
            
            
            MyApp.getInstance().getTtsServcie().appRestartConfig();
            
            NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
            NewGuidMapActivity_SdkMapNew.runGuideGPSCheckStatus = false;
            
        
            getScreenSize();

            
            MyApp.getInstance().getTtsServcie().changePlayMode();

            InitPkgInfo();

            ImageDownLoader mImageDownLoader =ImageDownLoader.getShareImageDownLoader();
            
            Bitmap bmp = DefinitionAdv.makeAuthorPic(this);
           
            //将作者图标存储起来
            mImageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bmp);
                    
            splash_entry=(Button) findViewById(R.id.splash_entry);
            splash_entry.setVisibility(View.INVISIBLE);
            authorhead=(ImageView) findViewById(R.id.authorhead);
            authorhead.setImageBitmap(bmp);
            splash=(RelativeLayout) findViewById(R.id.splash);
            splpic=(ImageView) findViewById(R.id.splpic);
            imgView=(ImageView) findViewById(R.id.splashimg);
            sp_text=(TextView)findViewById(R.id.sp_text);
            aut_name=(TextView)findViewById(R.id.aut_name);
            
            txt_loadcontent = (TextView)findViewById(R.id.txt_loadcontent);
            strLoading = getResources().getString(R.string.txt_loading_scene);
           
            // Author name, scenic title and author words are read as UTF-8 from a key-value file
            // in the author asset folder.
            String strFilePath = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator + getResources().getString(R.string.authorinfo);
            String sAuthorName = Configure.getValueFromAsset(this, strFilePath,
	   				"aut_name", "utf-8");
            
            String sScenicName = Configure.getValueFromAsset(this, strFilePath,
            		"sce_title", "utf-8");
            
            String sAuthorWord = Configure.getValueFromAsset(this, strFilePath,
            		"aut_context", "utf-8");
            
            // A '#' in these config values marks a line break.
            sScenicName = sScenicName.replaceAll("#", "\n");
            sAuthorName = sAuthorName.replaceAll("#", "\n");
            sAuthorWord.replaceAll("#", "\n");
            
            setText( sScenicName);

    		aut_name.setText(sAuthorName);
    		
    		DefinitionAdv.sAuthorName = sAuthorName;
    		DefinitionAdv.sScenicName = sScenicName;
    		
			
            //释放资源
            new Thread(new ResourceUnzipRunnable()).start();
           
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.title_loading));
			
			TimerTask sendTask = new TimerTask() {
				@Override
				public void run() {
						sendMessage(TIME);
				}
			};
			
			// First tick after 100 ms, then every second; TimerTask runs off the main thread, so
			// it only posts TIME for handlerfortime to act on.
			timer.schedule(sendTask, 100, 1000);
			// The button is shown only when no install marker exists (see onResume); tapping it
			// starts the animation and, 500 ms later, init_setup, which then unpacks the content.
			splash_entry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					splash_entry.setVisibility(View.GONE);
                    imgView.setVisibility(View.VISIBLE);
                    DebugTool.StartTime();
                    showWelcomeAnimation();
                    handlerRes.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							init_setup();
							
						}
					}, 500);
					
				}
			});
			
			
            
        }
 
        @Override
		protected void onResume() {
			super.onResume();
			// Started on every resume, so the marker folder, preference default and asset copy are
			// checked again each time.
			new InitTask().execute(null,null,null);
	            Boolean bInstall = FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE);

	            // Already installed: the entry button stays hidden, pending user content is
	            // uploaded and setup continues after one second.
	            if( bInstall ){
	                Log.e("test", "bInstall " + bInstall );
	            	imgView.setVisibility(View.VISIBLE);
                    showWelcomeAnimation();
                    splash_entry.setVisibility(View.INVISIBLE);
	            	
        			new Handler().postDelayed(new Runnable(){ 
        	              public void run() { 
        	            	  UploadUserContent();
        	              		Log.v( "locationready", "init_setup started from direct");
        	            	  init_setup();
        	              }


        	           }, 1000);
	            }
	            else{
	            	splash_entry.setVisibility(View.VISIBLE);
	            }
		}
        
        /**
         * 显示欢迎动画
         */
       
		public void showWelcomeAnimation() {
			imgView.setImageResource(R.anim.animation);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The cast only succeeds if R.anim.animation is a frame animation.
			animationDrawable = (AnimationDrawable) imgView.getDrawable();
			animationDrawable.start();

		}
      
 
        
        /**
         * 安装之前的内容存储初始化
         */
        private void init_setup(){
        	//get screen info
        	Display display = getWindowManager().getDefaultDisplay();
        	DisplayMetrics metrics = new DisplayMetrics();
        	display.getMetrics(metrics);
        	DefinitionAdv.setScreen( metrics.widthPixels, metrics.heightPixels );
        	
            Boolean bInstall = FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE);
            
            Log.e("test", "bInstall " + bInstall );
            // Three outcomes: no install marker means extract now; installed with the same version
            // or no package info means go straight to Jiazaiend; installed with a changed version
            // sends begdon, which extracts again.
            if( !bInstall ){
            	progressDialog.dismiss();
            	startUnzip();
            }
        	else{
	        	Log.v( "locationready", "before checkSceneData");
        		if( pkgObj == null || pkgObj.updateStatus == false ){
		        	Log.v( "locationready", "checkSceneData() called");
        			checkSceneData();
        		}
        		else{
        			sendMessage(begdon);
        		}
			}
        }
        
        
        /**
         * Compares the stored package version with the running versionName. A first run or a
         * different version sets updateStatus to true, and the same version sets it to false; the
         * record is then saved. Example: stored "1.0" and running "1.1" give true, and the stored
         * version becomes "1.1". Any exception is only logged.
         */
        private void InitPkgInfo(){
			try {
				DefinitionAdv.filesDirPath = DefinitionAdv.SUMMERPALACE_PATH;
				pkgObj = PackageInfos.getShareAdObject();
				String strVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
				
					
				if( pkgObj == null){
					pkgObj = new PackageInfos();
					pkgObj.updateStatus = true;
					pkgObj.pkgVersion = strVersion;
					PackageInfos.SetShareADObject(pkgObj);
				}
				else{
					if( !pkgObj.pkgVersion.equalsIgnoreCase( strVersion ) ){
						pkgObj.updateStatus = true;
						pkgObj.pkgVersion = strVersion;
					}
					else
						pkgObj.updateStatus = false;
				}
				PackageInfos.SaveShareADObject();
			} catch (Exception e) {
				e.printStackTrace();
   			}
		}
        
        
        /**
         * Performs no check of its own; it only sends Jiazaiend to move on to scene loading.
         */
        private void checkSceneData(){
            Log.e("test", "校验景区数据包 " );
        	Log.v( "locationready", "inside checkSceneData() called");
        	sendMessage(Jiazaiend);
        }
        
        
       
        /**
         * Maps the screen width in pixels to a size class from 1 to 4, one class lower for some
         * widths when the screen is wider than tall, and 2 for unlisted widths. Example: 480×800
         * gives 3, 480×320 gives 2 and 1080 wide gives 2. Density is stored as 1 whatever the real
         * metrics are.
         */
        private void getScreenSize() {
    		DisplayMetrics dm = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		double x = dm.widthPixels;
    		double y = dm.heightPixels;
    		double density = 1;

    		MyDefinition.SCREEN.density = density;
    		MyDefinition.SCREEN.width = (int) x;
    		MyDefinition.SCREEN.height = (int) y;
    		int sizeflags;
    		switch ((int) x) {
    		case 240:
    			sizeflags = 1;
    			break;
    		case 320:
    			sizeflags = 2;
    			if (x > y) {
    				sizeflags = 1;
    			}
    			break;
    		case 480:
    			sizeflags = 3;
    			if (x > y) {
    				sizeflags = 2;
    			}
    			break;
    		case 800:
    			sizeflags = 4;
    			if (x > y) {
    				sizeflags = 3;
    			}
    			break;
    		case 854:
    			sizeflags = 3;
    			break;
    		case 1280:
    			sizeflags = 4;
    			break;
    		default:
    			sizeflags = 2;
    		}
    		MyDefinition.SCREEN.sizeflags = sizeflags;
    	}

        
        /**
         * Called from handlerRes when extraction reports 101; moves on to the Jiazaiend stage.
         */
        public void init_setup_cont(){
			progressDialog.dismiss();
        	sendMessage(Jiazaiend);
        }


        
        /**
         * True when the folder for the given map layer exists under the map path.
         */
        protected boolean checkMapExisted( int layer ){
    	    File file = new File( DefinitionAdv.SUMMERPALACE_MAP_PATH + layer + "/");
    	    return  file.exists();
    	}
        
        
        /**
         * Builds the dimmed, non-cancelable progress dialog on the first call only; later calls
         * find dlgs set and reuse it, so every progress message can call this.
         */
        private void showProgressDialogReleaseResource() {
    		if (dlgs == null) {
    			
    			dlgs = new AlertDialog.Builder(this).create();
    			dlgs.setCanceledOnTouchOutside(false);
    			dlgs.setCancelable(false);
    			dlgs.show();
    			localWindow = dlgs.getWindow();
    			
    			android.view.WindowManager.LayoutParams layoutParams = dlgs
    					.getWindow().getAttributes();
    			layoutParams.dimAmount = 0.8f;
    			localWindow.setAttributes(layoutParams);
    			localWindow
    					.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    			localWindow.setContentView(R.layout.download_progress_dialog_layout);
    			forjiexi=(TextView) localWindow.findViewById(R.id.forjiexi);
    			// The shared layout's parse label and cancel button are hidden; only the bar and
    			// its description are used.
    			forjiexi.setVisibility(View.GONE);
   			
    			downloadDialogRes = (ProgressBar) localWindow.findViewById(R.id.pbar_download);
    			txt_download_desc = (TextView) localWindow.findViewById(R.id.txt_download_desc);
    			canceldown=(Button) localWindow.findViewById(R.id.canceldown);
    			canceldown.setVisibility(View.GONE);
    			txt_download_desc.setVisibility(View.VISIBLE);
    			downloadDialogRes.setProgress(0);
    		}
    	}
        
        
        /**
         * Creates the temp folder (a failure is only logged) and runs ReleaseContentTask, whose
         * progress and end arrive through handlerRes.
         */
        public void startUnzip(){
        	DebugTool.getElapseTime("startUnzip()");
        	try {
        		FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	new ReleaseContentTask().execute(new Object[4]);
        }
        

    	private static class UpdateProgressHandler extends Handler {
			WeakReference<SplashActivity> mActivity;//弱引用
						
			UpdateProgressHandler(SplashActivity activity) {
				mActivity = new WeakReference<SplashActivity>(activity);
			}
			
			
	 		@Override
    		public void handleMessage(Message message) {
    			Log.e("test", "MyHandler handleMessage " + message.what );
    			
    			SplashActivity theActivity = mActivity.get();
    			
    			if( theActivity == null || theActivity.isFinishing() )
    				return;
    			
    			theActivity.showProgressDialogReleaseResource();
    			
    			int iTmp = message.what;
    			String strTmp = (String) message.obj;
    			
    			theActivity.downloadDialogRes.setProgress(iTmp);
    			theActivity.txt_download_desc.setText(strTmp);
    			
    			if( iTmp == 101 ){
    				theActivity.dlgs.dismiss();
    				theActivity.init_setup_cont();
    			}
		 		
    		}
    	}; 
    	
    	/**
    	 * Reads the main tour data and the trace collection off the main thread, then posts
    	 * message 1 to handler.
    	 */
    	class SceneReadTask extends AsyncTask<Object, Object, Object> {
	 		@Override
    		protected Object doInBackground(Object[] params) {
				
				MyApp.getInstance().getMainTourData();
				TraceCollection.getInstance();
			
				handler.sendEmptyMessage(1);
				return null;
    		}
    	}
    	
    	
	 	/**
	 	 * Extracts the embedded audio pack, if present, into the first half of the progress bar,
	 	 * then the data pack's "data" entries into the second half; without the audio pack the
	 	 * data pack takes the whole 0–100 range.
	 	 */
	 	class ReleaseContentTask extends AsyncTask<Object, Object, Object> {
	 		@Override
    		protected Object doInBackground(Object[] params) {
					String strPattern = getResources().getString(R.string.Initialing_MESSAGE_PATTERN);

	 				String strSrcFile, saveFilepath, dirFilter;
	 				int iStartPct, iEndPct;
	 				boolean bUnzipOk = true;
	 				
	 				
	 				// Counts as present only when the asset opens with a non-zero available size
	 				// (see isExistInAssets).
	 				boolean isAudioExist = isExistInAssets(DefinitionAdv.DATA_EMBED_PACK_AUDIO);
					if( isAudioExist ) {
						//解压缩AUDIO.zip
				 		strSrcFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
				 		saveFilepath = DefinitionAdv.AUDIOTOUR_PATH;
				 		dirFilter = "";
				 		iStartPct = 0;
				 		iEndPct = 50;
				 		
				 		try {
				 			ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile, dirFilter, 
				 					handlerRes, strPattern, iStartPct, iEndPct );

				 			DebugTool.getElapseTime("doInBackground end");
				 		} catch (Exception e) {
				 			bUnzipOk = false;
				 			e.printStackTrace();
				 		}
				 		
				 		// With the audio pack bundled, the play mode is set to TRUEVOICE, even if
				 		// its extraction threw.
				 		PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, ApkXFInstaller.TRUEVOICE);
					}
					
					
					//解压缩DATA.zip
			 		strSrcFile = DefinitionAdv.DATA_EMBED_PACK;
			 		saveFilepath = DefinitionAdv.AUDIOTOUR_PATH;
			 		dirFilter = "data";
			 		if( isAudioExist ){
			 			iStartPct = 50;
			 			iEndPct = 100;
			 		}
			 		else{
			 			iStartPct = 0;
			 			iEndPct = 100;
			 		}
			 		
			 		// Errors from either extraction are only logged and the 101 message still
			 		// follows, but the install marker is written only when both succeeded.
			 		try {
			 			ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile, dirFilter,
			 				   handlerRes, strPattern, iStartPct, iEndPct );
					} catch (Exception e) {
						bUnzipOk = false;
						e.printStackTrace();
					}
					
					try {
						if (bUnzipOk)
							FileUtil.createFile(DefinitionAdv.INSTALLED_FILE, "installation done");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// 101 is sent after both steps whatever their outcome, since handlerRes only
					// continues setup on that value.
					Message message = new Message();
					message.what = 101;
	 				
					handlerRes.sendMessage(message);
					
	 				return true;
    		}
	 	}
	 	
	 	
	 	 /**
	 	  * Makes the marker path as a folder if it is absent, stores a default range_play of half
	 	  * of iTickCount*iTickValue when the stored value is 0 or unset, checks asset copies,
	 	  * copies the main resource assets, and only then sets bCopyEnd.
	 	  */
	 	 class InitTask extends AsyncTask<Object,Object,Object>{

				@Override
				protected Object doInBackground(Object[] params) {
					if(!new File(DefinitionAdv.getFootfolder()+"TourAutoPlayMarker.c").exists())
						try {
							FileUtil.createFolders(	DefinitionAdv.getFootfolder()+"TourAutoPlayMarker.c");
						} catch (Exception e) {
							e.printStackTrace();
						}
					SharedPreferences sp = getSharedPreferences(
							"ifremind", Context.MODE_PRIVATE);
					int range_play = sp.getInt("range_play", 0);
					if (range_play == 0) {
						SharedPreferences.Editor edit=sp.edit();
						edit.putInt("range_play",AudioTourSetActivity.iTickCount*AudioTourSetActivity.iTickValue/2);
						edit.commit();
					}
					AssetsUtil.checkAssetFileCopy();
					// 需要将主资源文件拷出，copy资源文件到SD卡上
					CopyAssets(assentmaindir,
							DefinitionAdv.getMainResourcefolder());
					bCopyEnd = true;
					return null;
				}
				
			}
	 	
	 	
	 	/**
	 	 * Copies an asset folder tree into dir recursively. Names without a dot count as
	 	 * subfolders, files already on disk are skipped, and an asset folder that cannot be listed
	 	 * ends the call silently. Per-file errors are logged and the loop moves on. Example:
	 	 * assetDir "mainresourse" with entry "img" recurses into "mainresourse/img", writing to
	 	 * dir + "/img/".
	 	 */
	 	private void CopyAssets(String assetDir, String dir) {
	 		String[] files;
	 		try {
	 		files = this.getResources().getAssets().list(assetDir);
	 		} 
	 		catch (IOException e1) {
	 		return;
	 		}
	 		File  mWorkingPath = new File(dir);
	 		
	 		for(int i = 0; i < files.length; i++){
	 			try {
	 					String tmpfileName =files[i];
	 					if(!tmpfileName .contains(".")){//判断是文件还是文件夹
	 						// At the assets root the folder has no parent, so both paths are built
	 						// without a leading separator.
	 						if(assetDir.length()==0){
	 							CopyAssets(tmpfileName ,dir+tmpfileName+"/");
	 						}else {
	 							CopyAssets(assetDir+"/"+tmpfileName ,dir+"/"+tmpfileName+"/");
							}
	 				        continue;
	 					}
	 				    File outFile = new File(mWorkingPath, tmpfileName);
	 				    // Existing files are never overwritten, so a changed asset does not
	 				    // replace a file already on disk.
	 				    if( outFile.exists() )
	 				         continue;
	 				    InputStream in;
	 					if(assetDir.length()!=0){//内嵌assets资源文件目录
	 						in = getAssets().open(assetDir+"/"+tmpfileName);
	 				    }else{
	 				        in = getAssets().open(tmpfileName);
	 				    }
	 				   
	 				    OutputStream out = new FileOutputStream(outFile);
	 				   
	 				   
	 				//Transfer bytes from in to out
	 				    byte[] buf = new byte[1024];
	 				    int len;
					    while ((len = in.read(buf)) > 0) {
					          out.write(buf, 0, len);
					    }
					    in.close();
					    out.close();
					} 
	 			  	catch (FileNotFoundException e) {
					  	e.printStackTrace();
					} 
	 			  	catch (IOException e) {
					    e.printStackTrace();
					}  
	 		    }
	 		} 

       
        
        
		
        /**
         * Stops each live thread in mThreadsList, which are all cast to MultiDownloadNew, then
         * empties the list.
         */
        public void stopAllThreads(){
           	for( int iIndex = 0; iIndex < mThreadsList.size(); iIndex++ ){
        		Thread curThread = mThreadsList.get(iIndex);
        		if( curThread != null && curThread.isAlive() ){
        			((MultiDownloadNew) curThread).stopRun();
        		}     		
        	}
        	
        	mThreadsList.clear();
        	
        }
        /**
         * Posts a stage id to handlerfortime, letting timer and background threads hand work to
         * the main thread.
         */
        private void sendMessage(int what) {
    		Message message = handlerfortime.obtainMessage();
    		message.what = what;
    		handlerfortime.sendMessage(message);
    	}

        List<String> all_text = new ArrayList<String>();
        
    /**
     * registerBoradcastReceiver also subscribes to location_ready_action, but only DataLoadAction
     * intents are handled here; a non-empty DataLoadName is shown through handler message 2.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if( action.equals(DataLoad.DataLoadAction) ){
        	
        	String name = intent.getStringExtra("DataLoadName");
  			if( name.length() > 0 ){
  				loadSceneName = name;
  				handler.sendEmptyMessage( 2 );
  			}
        }
      }
    };
 
    
    public void registerBoradcastReceiver(){
      IntentFilter myIntentFilter = new IntentFilter();
      myIntentFilter.addAction( DataLoad.DataLoadAction );
      myIntentFilter.addAction("location_ready_action" );
      //注册广播   
      registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
    /**
     * Cancels the timer unless startTour has already cleared it, and unregisters the receiver,
     * logging any failure.
     */
    @Override
    protected void onDestroy() {
      super.onDestroy();
      if (timer != null)
          timer.cancel();
      if (mBroadcastReceiver != null) {
          try {
              unregisterReceiver(mBroadcastReceiver);
          } catch (Exception e) {
              e.printStackTrace();
          }
  
      }
    }
    
   
    
    /**
     * Runs only when checkNetworkStatus returns 1. Text notes are added only if at least one image
     * file is waiting, so text is never uploaded on its own; the text comes from yhy_onsite under
     * each folder in the audio tour path whose name starts with "com.".
     */
    private void UploadUserContent(){
        Log.e("mingming", "UploadUserContent() called " );
    	
    	//check network status
    	int iStatus = MyApp.checkNetworkStatus();
    	if( iStatus != 1 )
    		return;
    	
    	//check image content
    	Boolean isUploadImg = true;
    	List<String> listUpload = new ArrayList<String>();
    	String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
    	Log.v("test", "strImageUploadFolder = " + strImageUploadFolder);
		File file = new File(strImageUploadFolder);
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isFile() && isUploadImg) {
					listUpload.add( filelist[i].getAbsolutePath() );
				} 
			}
		}
		
		//text content
		if( listUpload.size() >= 1 ){
			String strUploadFolder = DefinitionAdv.AUDIOTOUR_PATH; 
			file = new File(strUploadFolder);
			if (file.isDirectory()) {
				File[] filelist = file.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					File fFolder = filelist[i];
					if( fFolder.isDirectory() && fFolder.getName().startsWith("com.")){
						
						String strOnsite = fFolder.getAbsolutePath() + File.separator + "yhy_onsite" + File.separator;					
						List<String> listTxtUpload = processOnsite( strOnsite );	
						listUpload.addAll( listTxtUpload );
					} 
				}
			}
			
			new HttpMultipartPost(this, listUpload).execute();
		}
    }
    
    
    /**
     * Gathers the text files from each spot subfolder of an onsite folder; a path that is not a
     * directory gives an empty list.
     */
    private List<String> processOnsite( String strOnsiteFolder ){
    	List<String> listTxtUpload = new ArrayList<String>();
    	
    	Log.v("test", "strOnsiteFolder = " + strOnsiteFolder);
		File file = new File(strOnsiteFolder);
		
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];
				Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
				if( fTmp.isDirectory() ){
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					List<String> tmp = processSpot( fTmp.getAbsolutePath() );
					listTxtUpload.addAll(tmp);
				} 
			}
		}
		
		return listTxtUpload;
    }    
    
    
    private List<String> processSpot( String strSpotFolder ){
    	List<String> listTxtUpload = new ArrayList<String>();
    	
		File file = new File(strSpotFolder);
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];
				if( fTmp.isFile() ){
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					
					String strName = fTmp.getName();
					// Names containing ".txt" anywhere are kept, except OTHERINFO.TXT in any
					// letter case; e.g. "a.txt.bak" is kept and "OtherInfo.txt" is skipped.
					if( !strName. contains(".txt") || strName.toUpperCase().equals("OTHERINFO.TXT") )
						continue;
					
					listTxtUpload.add( fTmp.getAbsolutePath() );
				} 
			}
		}
		
		return listTxtUpload;
    }
    
    /**
     * True only when the asset opens and available() reports more than zero bytes; a missing asset
     * throws, which is logged, and the result is false.
     */
    public boolean isExistInAssets(String fileName) {
        InputStream in = null;
        boolean isHave = false;
        try {
            in = getResources().getAssets().open(fileName);
            if (in != null) {
                int len = in.available();
                if (len > 0) {
                    isHave = true;
                } else {
                    isHave = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return isHave;
    }
    
}
