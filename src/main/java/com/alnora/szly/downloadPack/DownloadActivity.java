/*
 * Fetches the list of downloadable tour packages from the server as JSON, shows them in a
 * RecyclerView, and downloads their zip files one at a time through FileDownloader. The activity
 * keeps three pieces of shared state. downloadSceneObjects is the displayed list, and the adapter
 * holds the same instance. waitDownloadSceneObjects is a queue whose head is the package currently
 * downloading. downloadProgressMap maps row positions to percent values. A row click calls start,
 * which appends to the queue and calls next only when the queue was empty; next builds a
 * FileDownloader for the head, and that downloader reports back through the listener callbacks,
 * which clear the finished entry and call next again. Whether a package counts as downloaded comes
 * from a serialized DownloadHistoryObject file that maps package ids to file names, and deletion
 * uses the same file. A wake lock is held from the first resume until destroy.
 */
package com.alnora.szly.downloadPack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.szly.MyApp;
import com.alnora.szly.R;
import com.alnora.szly.data.ITourData;
import com.alnora.szly.happytour.download.FileDownloader;
import com.alnora.szly.happytour.download.OnMultiDownloadInfoListener;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.service.GlobalParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click handler for the start-all and stop-all bars and the listener for
 * every FileDownloader it creates, so all download progress flows into the callbacks further down.
 */
public class DownloadActivity extends AppCompatActivity implements View.OnClickListener,OnMultiDownloadInfoListener{

    private RecyclerView rv_main;
    /**
     * The same list instance is handed to DownloadAdapter in initView, so clearing or adding here
     * changes what the adapter shows once a notify call is made.
     */
    private List<DownloadSceneObject> downloadSceneObjects;
    private AlertDialog deleteAllAlertDialog;
    private FileDownloader fileDownloader;
    /**
     * Set true by onDownloading and false by the complete, stop and fail callbacks; onBackPressed
     * and the delete-all dialog both read it.
     */
    private boolean isDownloading=false;
    private ProgressDialog progressDialog;
    private DownloadAdapter downloadAdapter;
    private Toolbar toolbar;
    private AlertDialog exitAlertDialog;
    private LinearLayout ll_stop_all;
    private LinearLayout ll_start_all;
    private MenuItem menu_delete;
    /**
     * Downloaded zip files are written into this folder, and the history file also lives here.
     */
    public static final String AUDIO_FOLDER_PATH =DefinitionAdv.AUDIOTOUR_PATH+"audio/";
    public static final String AUDIO_FOLDER_PATH_TMP =AUDIO_FOLDER_PATH+"tmp/";
    /**
     * File name of the serialized DownloadHistoryObject, read by getDownloadHistoryFile and
     * rewritten in full by saveDownloadHistoryFile.
     */
    private static final String historyFileName="download.his";

    /**
     * Keys come from getPosition, so they are row indexes, not package ids. onBindViewHolder reads
     * the values this way: no entry means idle, -1 means started with no percent yet, 0 to 100 is
     * a percent, and 101 means unzipping.
     */
    private Map<Integer,Integer> downloadProgressMap;//类似一个任务箱 存放进度等信息，key代表位置，progress代表下载进度
    /**
     * Filled from the display metrics in initView; screenWidth forces the width of every row in
     * onCreateViewHolder.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * FIFO queue compared by equals: index 0 is the package fileDownloader is working on, and
     * later entries wait their turn.
     */
    private List<DownloadSceneObject> waitDownloadSceneObjects;

    /**
     * The pattern keeps at most one decimal and drops a trailing zero, so 1536 KB / 1024 = 1.5
     * prints "1.5" and 3.0 prints "3".
     */
    private DecimalFormat decimalFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The formatter must exist before initView attaches the adapter. initView also has to run
        // before initData, because it creates the lists and the progress dialog that initData
        // hands to its task.
        decimalFormat=new DecimalFormat("#.#");
        initView();
        initData();
        MyApp.getInstance().setMainActivityBannerShow(false);
        }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Acquired on resume and released only in onDestroy, so the lock stays held while the activity
     * is paused or stopped.
     */
    private PowerManager.WakeLock wakeLock;//保持CPU唤醒状态
    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }
    private void acquireWakeLock() {
        // The null check stops every resume from acquiring another lock on top of the one already
        // held.
        if (wakeLock == null) {
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A screen-dim lock keeps the screen on at low brightness, which also keeps the CPU
            // running; ON_AFTER_RELEASE makes the screen stay on a little longer after release.
            wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,
                    "DownloadService");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing the field lets a later acquireWakeLock create a fresh lock instead of
            // skipping.
            wakeLock = null;
        }
    }
    @Override
    protected void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Builds the list request for the app's main scene by putting the id and type from GlobalParam
     * into the positional %1$d and %2$d slots.
     */
    private String getDownloadUrl() {
        int id= GlobalParam.getInstance().getAppMainSceneId();
        int type= GlobalParam.getInstance().getAppMainSceneType();
        String strDURL= String.format("http://www.tourdata.example/tour/downinfo?id=%1$d&type=%2$d",id,type);
        Log.v("devuser", "strDURL = " + strDURL);
        return strDURL;
    }


    /**
     * Per-package zip request built from the package's own id and type, plus a fixed datatype
     * parameter.
     */
    private String getFileUrl(DownloadSceneObject downloadSceneObject){
        return String.format("http://www.tourdata.example/tour/down?id=%1$d&type=%2$d&datatype=2",downloadSceneObject.getId(),downloadSceneObject.getType());
    }

    private void initView() {
        setContentView(R.layout.activity_download);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        // The navigation icon calls onBackPressed, so it gets the same exit confirmation as the
        // hardware back key while a download runs.
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.download_title));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_start_all= (LinearLayout) findViewById(R.id.ll_start_all);
        ll_stop_all= (LinearLayout) findViewById(R.id.ll_stop_all);
        ll_start_all.setOnClickListener(this);
        ll_stop_all.setOnClickListener(this);

        // Both dialogs are built here, ahead of initData, which passes progressDialog to its task.
        initDeleteAllAlertDialog();
        initProgressDialog();

        rv_main= (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_main.setItemAnimator(new DefaultItemAnimator());

        downloadSceneObjects=new ArrayList<>();
        waitDownloadSceneObjects=new ArrayList<>();
        downloadProgressMap=new HashMap<>();
        downloadAdapter=new DownloadAdapter(downloadSceneObjects);
        rv_main.setAdapter(downloadAdapter);
        downloadAdapter.setOnDownloadItemOnclickListener(new OnDownloadItemOnclickListener() {
            @Override
            public void onDownloadItemClick(int postion, DownloadSceneObject downloadSceneObject,DownloadAdapter.ViewHolder viewHolder) {
                if(MyApp.getInstance().getNetworkStatus()) {
                        if (checkFileExist(downloadSceneObject)) {
                            Toast.makeText(DownloadActivity.this,downloadSceneObject.getName()+"已经下载",Toast.LENGTH_SHORT).show();
                        } else {
                            boolean isExist=false;
                            for(int i=0;i<waitDownloadSceneObjects.size();i++){
                                if(waitDownloadSceneObjects.get(i).equals(downloadSceneObject)){
                                    isExist=true;
                                    if(i==0){
                                        waitDownloadSceneObjects.remove(i);
                                        if(fileDownloader!=null) {
                                            fileDownloader.stopDownload();
                                        }
                                        next();
                                    }else{
                                        waitDownloadSceneObjects.remove(i);
                                    }
                                    // Refreshes the row so its cancel or waiting display goes back
                                    // to the plain download button.
                                    downloadAdapter.notifyItemChanged(getPosition(downloadSceneObject));
                                }
                            }
                            Log.e("test",isExist+"");
                            if(!isExist){
                                start(postion,downloadSceneObject);
                            }

                        }
                } else {
                    Toast.makeText(DownloadActivity.this, getString(R.string.download_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A long press only does something for packages that history lists as downloaded; it asks
        // for confirmation before deleteA removes their files.
        downloadAdapter.setOnDownloadItemOnLongClickListener(new OnDownloadItemOnLongClickListener() {
            @Override
            public void onDownloadItemLongClick(int position, final DownloadSceneObject downloadSceneObject) {
                if(checkFileExist(downloadSceneObject)) {
                    DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                deleteA(downloadSceneObject);
                                dialog.dismiss();
                            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    };
                    AlertDialog alertDialog = new AlertDialog.Builder(DownloadActivity.this, R.style.material_design_alert_dialog)
                            .setMessage(getString(R.string.delte_a_package))
                            .setPositiveButton(getString(R.string.download_delete), onDialogClickListener)
                            .setNegativeButton(getString(R.string.download_delete_cancel), onDialogClickListener).create();
                    alertDialog.show();
                }
            }
        });
    }


    /**
     *
     * 开始下载一个
     */
    private void start(int postion,DownloadSceneObject downloadSceneObject){

        //检查waitDownloadSceneObjects是否包含要下载的
        boolean isExist=false;
        // Scans the whole queue with equals, so a duplicate click cannot enqueue the same package
        // twice.
        for(int i=0;i<waitDownloadSceneObjects.size();i++){
            if(waitDownloadSceneObjects.get(i).equals(downloadSceneObject)){
                isExist=true;
            }
        }
        // When the package is already queued, the row is only redrawn.
        if(isExist){
            downloadAdapter.notifyItemChanged(postion);
            Log.e("test","已经再下载列表");
        }else{
            waitDownloadSceneObjects.add(downloadSceneObject);
            // The package was just appended, so its index is the last one; it is 0 only when the
            // queue was empty before. In that case next starts it right away, and any other index
            // means it waits behind a running download.
            int downloadListPosition=0;
            for(int i=0;i<waitDownloadSceneObjects.size();i++){
                if(waitDownloadSceneObjects.get(i).equals(downloadSceneObject)){
                    downloadListPosition=i;
                }
            }
            Log.e("已加入下载列表",downloadListPosition+"");
            if(downloadListPosition==0) {
                next();
                Log.e("test","开始运行下载");
            }else{
                downloadAdapter.notifyItemChanged(postion);
            }

        }


    }

    /**
     * Removes the package from the queue, drops its progress entry (keyed by row position) and
     * redraws its row; any exception from the notify call is swallowed.
     */
    private void removeWaitItem(DownloadSceneObject downloadSceneObject){
        for(int i=0;i<waitDownloadSceneObjects.size();i++){
            if(waitDownloadSceneObjects.get(i).equals(downloadSceneObject)){
                waitDownloadSceneObjects.remove(i);
                int position=getPosition(downloadSceneObject);
                downloadProgressMap.remove(position);
                try {
                    downloadAdapter.notifyItemChanged(position);
                }catch (Exception e){

                }

            }
        }
    }
    /**
     * A linear scan that returns the last matching index. A package that is not in the list maps
     * to row 0.
     */
    private int getPosition(DownloadSceneObject downloadSceneObject){
        int position=0;
        for(int i=0;i<downloadSceneObjects.size();i++){
            if(downloadSceneObjects.get(i).equals(downloadSceneObject)){
                position=i;
            }
        }
        return position;
    }


    /**
     * 执行下一个
     */
    private void next(){
        Log.e("test","next");
        // An empty queue ends the chain: nothing starts until start adds a package again.
        if(waitDownloadSceneObjects.size()>0){
            createNewDownloadThread(waitDownloadSceneObjects.get(0));
        }
    }

    /**
     * audioZip is only logged. The downloader itself gets the package, a file name of the form
     * "<id>.zip", the audio folder and the request URL.
     */
    private void createNewDownloadThread(DownloadSceneObject downloadSceneObject) {
        String audioZip = AUDIO_FOLDER_PATH+ downloadSceneObject.getId()+".zip";
        Log.e("test",audioZip);
        // Starts a download only when the argument is the current queue head.
        if (waitDownloadSceneObjects.get(0)!=null &&  waitDownloadSceneObjects.get(0).equals(downloadSceneObject)) {
            // Overwriting the field means stopDownload elsewhere only reaches the most recently
            // created downloader.
            fileDownloader = new FileDownloader(downloadSceneObject, downloadSceneObject.getId() + ".zip", AUDIO_FOLDER_PATH, getFileUrl(downloadSceneObject));
            fileDownloader.setOnMultiDownloadInfoListener(this);
            fileDownloader.execute();
        }
    }

    /**
     * 检查文件是否已经下载
     */
    private boolean checkFileExist(DownloadSceneObject downloadSceneObject){
        // Reads and deserializes the history file on every call. The result is true when the map
        // holds any non-null list for the id, even an empty one.
        DownloadHistoryObject downloadHistoryObject=getDownloadHistoryFile();
        Map<Integer,List<String>> dMap=downloadHistoryObject.getFileMap();
        List<String> list=dMap.get(downloadSceneObject.getId());
        if(list==null){
            return  false;
        }
        return true;
    }

    /**
     * 删除一个文件
     */
    private void deleteAFile(String fileNamePath){
        // The path is resolved against AUDIOTOUR_PATH, not the audio subfolder. Missing paths and
        // directories are skipped, and the result of delete is ignored.
        File file = new File(DefinitionAdv.AUDIOTOUR_PATH + fileNamePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除所有下载的文件的确认对话框
     */
    private void initDeleteAllAlertDialog(){
        // The positive button refuses to delete while a download is running. Builder buttons close
        // the dialog by themselves, so only the negative branch dismisses explicitly.
        DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which== AlertDialog.BUTTON_POSITIVE){
                    if(!isDownloading) {
                        deleteAll();
                    }else{
                        Toast.makeText(DownloadActivity.this,"正在下载中，请先全部停止",Toast.LENGTH_SHORT).show();
                    }
                }else if(which==AlertDialog.BUTTON_NEGATIVE){
                    dialog.dismiss();
                }
            }
        };
        deleteAllAlertDialog=new AlertDialog.Builder(DownloadActivity.this,R.style.material_design_alert_dialog).setTitle(getString(R.string.download_delete_tips)).setMessage(getString(R.string.download_delete_all))
                .setPositiveButton(getString(R.string.download_delete),onClickListener)
                .setNegativeButton(getString(R.string.download_delete_cancel),onClickListener).create();
        // Touching outside does not close the confirmation, so the user has to pick one of the two
        // buttons.
        deleteAllAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化进度条
     */
    private void initProgressDialog(){
        // The dialog cannot be cancelled by back or by touch; it is handed to GetDataAsyncTask in
        // initData.
        progressDialog=new ProgressDialog(this,R.style.material_design_alert_dialog);
        progressDialog.setMessage(getString(R.string.download_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 获取下载列表数据
     */
    private void initData() {
        // Downloads the package list and rebuilds downloadSceneObjects from the response.
        GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask(getDownloadUrl(), new GetDataAsyncTask.OnProgressFinish() {
            @Override
            public void onProgressFinish(IOStatus ioStatus) {
                int error = ioStatus.getError();
                String raw = ioStatus.getRaw();
                JSONArray jsonArray = null;
                // Only error code 1 with a non-null body goes on to parsing; every other case ends
                // in the network toast below.
                if (error == 1 && raw != null) {
                    try {
                        // The body is tried as an object first. An object with status 100 means
                        // there is no data, and other statuses are ignored. A body that is an
                        // array makes this constructor throw, and the catch then parses it as an
                        // array; for example "[{...}]" reaches the list-building code.
                        JSONObject jsonObject = new JSONObject(raw);
                        int status = jsonObject.getInt("status");
                        if (status == 100) {
                            Log.e("test", "无数据");
                            Toast.makeText(DownloadActivity.this,"无数据",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        try {
                            jsonArray = new JSONArray(raw);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Log.e("test", jsonArray.toString());

                                // The old rows are cleared before refilling, so a repeated fetch
                                // does not duplicate entries.
                                downloadSceneObjects.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The sentinels stay in place when parsing fails partway,
                                    // because fields are read in order: a missing "type" leaves
                                    // type, audiosize and datasize at -1, and the entry is then
                                    // rejected.
                                    String name=null;
                                    int id=-1;
                                    int type=-1;
                                    long audiosize=-1;
                                    long datasize=-1;
                                    JSONArray sub=null;

                                        try {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            name = jsonObject1.getString("name");
                                            id=Integer.parseInt(jsonObject1.getString("id"));
                                            type=Integer.parseInt(jsonObject1.getString("type"));
                                            audiosize= Long.parseLong(jsonObject1.getString("audiosize"));
                                            datasize=Long.parseLong(jsonObject1.getString("datasize"));
                                            sub=jsonObject1.getJSONArray("sub");
                                            Log.e("devuser","第"+i+"个json对象 name="+name );
                                        } catch (JSONException e2) {
                                            Log.e("test","第"+i+"个json对象解析失败");
                                        }
                                        // A top-level entry needs a name, id and type and a
                                        // positive audiosize; datasize is not checked.
                                        if(name!=null&&id!=-1&&type!=-1&&audiosize>0){
                                            DownloadSceneObject downloadSceneObject=new DownloadSceneObject();
                                            downloadSceneObject.setId(id);
                                            downloadSceneObject.setName(name);
                                            downloadSceneObject.setType(type);
                                            downloadSceneObject.setAudiosize(audiosize);
                                            downloadSceneObject.setDatasize(datasize);
                                            // A top-level entry is listed only when the assets
                                            // hold no audio.zip, the current app type is 1, and
                                            // the main scene type is not Tour_Scene_Type.
                                            if (!checkAudio_zipExist() && GlobalParam.getCurrentAppType()== 1&& GlobalParam.getInstance().getAppMainSceneType()!=ITourData.Tour_Scene_Type){
                                                downloadSceneObjects.add(downloadSceneObject);
                                            }
                                        }
                                        // Sub-entries are parsed even when their parent was
                                        // rejected. They are added right after it, so their rows
                                        // follow it in order, which the section headers in
                                        // onBindViewHolder depend on.
                                        if(sub!=null&&sub.length()>0){
                                            Log.e("test","还有子景点");
                                            for(int j=0;j<sub.length();j++){
                                                String name2=null;
                                                int id2=-1;
                                                int type2=-1;
                                                long audiosize2=-1;
                                                long datasize2=-1;
                                                try {
                                                    JSONObject jsonObject2=sub.getJSONObject(j);
                                                    name2=jsonObject2.getString("name");
                                                    id2=Integer.parseInt(jsonObject2.getString("id"));
                                                    type2=Integer.parseInt(jsonObject2.getString("type"));
                                                    audiosize2=Long.parseLong(jsonObject2.getString("audiosize"));
                                                    datasize2=Long.parseLong(jsonObject2.getString("datasize"));
                                                }catch (JSONException e3){
                                                    Log.e("test","第"+i+"个子景点json对象解析失败");
                                                }
                                                // Sub-entries pass the same validity test as
                                                // top-level ones, but the asset and app-type
                                                // condition does not apply to them.
                                                if(name2!=null&&id2!=-1&&type2!=-1&&audiosize2>0){
                                                    DownloadSceneObject downloadSceneObject=new DownloadSceneObject();
                                                    downloadSceneObject.setId(id2);
                                                    downloadSceneObject.setName(name2);
                                                    downloadSceneObject.setType(type2);
                                                    downloadSceneObject.setAudiosize(audiosize2);
                                                    downloadSceneObject.setDatasize(datasize2);
                                                    downloadSceneObjects.add(downloadSceneObject);
                                                    Log.e("devuser","sub 第"+j+"个json对象 name2="+name2+" "+audiosize2);
                                                }
                                            }
                                        }
                                    }
                            // The adapter is notified only when at least one entry was accepted.
                            if(downloadSceneObjects.size()>0){
                                downloadAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    Toast.makeText(DownloadActivity.this, "Network Problem !", Toast.LENGTH_SHORT).show();
                }
            }
        }, progressDialog);
        getDataAsyncTask.execute();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item always stays in the action bar; onOptionsItemSelected recognises it by
        // identity.
        menu_delete= menu.add(getString(R.string.download_delete));
        menu_delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_delete.setIcon(R.drawable.btn_download_delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item == menu_delete) {
            // Opens the delete-all confirmation; the running-download check happens inside its
            // positive button.
            deleteAllAlertDialog.show();
        }else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Leaving while a download reports progress first asks for confirmation through
        // showExitDialog.
        if(isDownloading){
            showExitDialog();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * 是否关闭当前的Activity确认
     */
    private void  showExitDialog(){
        // The dialog is built once on first use and reused. Its positive button stops the current
        // downloader before finishing the activity.
        if(exitAlertDialog==null) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                        if (fileDownloader != null) {
                            fileDownloader.stopDownload();
                        }
                        DownloadActivity.this.finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            };
            exitAlertDialog = new AlertDialog.Builder(this, R.style.material_design_alert_dialog).setMessage(R.string.download_exit_dialog_message)
                    .setPositiveButton(getString(R.string.dialogset_ok), onClickListener)
                    .setNegativeButton(getString(R.string.download_delete_cancel), onClickListener).create();
        }
        exitAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two bottom bars by view id; other views registered with this listener
        // fall through the switch.
        switch (v.getId()){
            case R.id.ll_start_all:
                startAll();
                break;
            case R.id.ll_stop_all:
                    stopAll();
                break;
        }
    }

    /**
     * 下载全部
     */
    private void startAll() {
        // Queues every package not yet in history, in list order. Only the first start on an empty
        // queue begins downloading; for example, with rows [A done, B, C], B starts and C waits.
        if(downloadSceneObjects.size()>0){
            Log.e("test","开始下载全部");
            for(int i=0;i<downloadSceneObjects.size();i++){
                DownloadSceneObject downloadSceneObject=downloadSceneObjects.get(i);
                if(!checkFileExist(downloadSceneObject)){
                        start(i,downloadSceneObject);
                }
            }
        }
    }

    /**
     * 全部停止
     */
    private void stopAll(){
        // Stops the running downloader and empties the progress map and the queue, so a later next
        // call finds nothing to start. A full refresh then redraws every row.
        if(fileDownloader!=null){
            fileDownloader.stopDownload();
        }
        if(downloadProgressMap.size()>0){
            downloadProgressMap.clear();
        }
        if(waitDownloadSceneObjects.size()>0){
            waitDownloadSceneObjects.clear();
        }
        downloadAdapter.notifyDataSetChanged();

    }

    /**
     * Each deleteA call reads and rewrites the history file, so deleting n packages does n
     * read-write cycles.
     */
    private void deleteAll(){
        Log.e("test","deleteAll");
        for(int i=0;i<downloadSceneObjects.size();i++){
                deleteA(downloadSceneObjects.get(i));
        }
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every file recorded for the package, then removes its id and saves the whole history
     * object. The save happens even when nothing was recorded.
     */
    private void deleteA(DownloadSceneObject downloadSceneObject){
        DownloadHistoryObject downloadHistoryObject=getDownloadHistoryFile();
        Map<Integer,List<String>> map=downloadHistoryObject.getFileMap();
        List<String> fileNames=map.get(downloadSceneObject.getId());
        if(fileNames!=null){
            for(int j=0;j<fileNames.size();j++){
                Log.e("test","准备删除文件"+fileNames.get(j));
                deleteAFile(fileNames.get(j));
                downloadAdapter.notifyItemChanged(getPosition(downloadSceneObject));
            }
        }
        map.remove(downloadSceneObject.getId());
        saveDownloadHistoryFile(downloadHistoryObject);
    }

    //////////////////////获取已下载的故事存储对象/////////////////////////////////
    public static DownloadHistoryObject getDownloadHistoryFile() {
        DownloadHistoryObject downloadHistoryObject=new DownloadHistoryObject();
        File file = new File(DownloadActivity.AUDIO_FOLDER_PATH + DownloadActivity.historyFileName);
        try {
            FileInputStream fileInputStream= new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            downloadHistoryObject = (DownloadHistoryObject) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return downloadHistoryObject;
    }

    //////////////////////保存增加之后的已下载故事存储对象/////////////////////////////////
    public static void saveDownloadHistoryFile(DownloadHistoryObject newDownloadHistoryObject) {
        if (newDownloadHistoryObject != null) {

            File file = new File(DownloadActivity.AUDIO_FOLDER_PATH + DownloadActivity.historyFileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(newDownloadHistoryObject);
                objectOutputStream.flush();
                objectOutputStream.close();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the busy flag and the package's progress and queue entry. Message 111 then asks the
     * handler to redraw its row, and next starts the package that is now at the head.
     */
    @Override
    public void onDownloadComplete(DownloadSceneObject downloadSceneObject,String file) {
        Log.e("onDownloadComplete",file);
        isDownloading = false;
        downloadProgressMap.remove(getPosition(downloadSceneObject));
        removeWaitItem(downloadSceneObject);
        Message msg=new Message();
        msg.what=111;
        msg.arg1=getPosition(downloadSceneObject);
        updateProgressHandler.sendMessage(msg);
        next();

    }


    @Override
    public void onDownloading(DownloadSceneObject downloadSceneObject, int percent) {
        // Each progress report marks the activity busy, stores the percent under the package's row
        // and redraws that row.
        isDownloading=true;
        downloadProgressMap.put(getPosition(downloadSceneObject), percent);
        downloadAdapter.notifyItemChanged(getPosition(downloadSceneObject));
    }

    @Override
    public void onDownloadForceStop(DownloadSceneObject downloadSceneObject,String file) {
        Log.e("onDownloadForceStop",file);
        removeWaitItem(downloadSceneObject);
        isDownloading = false;
        downloadProgressMap.remove(getPosition(downloadSceneObject));
        downloadAdapter.notifyItemChanged(getPosition(downloadSceneObject));

    }


    @Override
    public void onDownloadFailed(DownloadSceneObject downloadSceneObject,String file,boolean isUnzipFailed) {
        if(isUnzipFailed){
            Toast.makeText(this,downloadSceneObject.getName()+"没有解压成功",Toast.LENGTH_SHORT).show();
        }
        removeWaitItem(downloadSceneObject);
        isDownloading = false;
        downloadProgressMap.remove(getPosition(downloadSceneObject));

        Message msg=new Message();
        msg.arg1=getPosition(downloadSceneObject);
        msg.what=222;
        updateProgressHandler.sendMessage(msg);
        next();
    }

    /**
     * Lists the root of the APK assets and returns true when an entry named audio.zip exists;
     * every name is printed, and a listing error yields false.
     */
    private boolean checkAudio_zipExist() {
        boolean isExist=false;
        try {
            String strFileNames[] = getAssets().list("");
            for (String s : strFileNames) {
                if(s.equals("audio.zip")){
                    isExist=true;
                }
                System.out.println(s);    //输出s或做别的处理
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isExist;
    }


    /**
     * Created as a field, so it is bound to the thread that constructs the activity; message 222
     * redraws everything and names the failed package, and 111 redraws a single row.
     */
    private Handler updateProgressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==222){
                try {
                    downloadAdapter.notifyDataSetChanged();
                    // The catch absorbs an index error if the list changed and arg1 no longer
                    // points at a row.
                    Toast.makeText(DownloadActivity.this, downloadSceneObjects.get(msg.arg1).getName() + getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(msg.what==111){
                try {
                    downloadAdapter.notifyItemChanged(msg.arg1);
                }catch (Exception e){

                }
            }
        }
    };


    /**
     * A non-static inner class, so binding reads the activity's progress map, queue, formatter and
     * screen width directly.
     */
    public class DownloadAdapter extends  RecyclerView.Adapter<DownloadAdapter.ViewHolder>{

        private List<DownloadSceneObject> list;
        private OnDownloadItemOnclickListener onDownloadItemOnclickListener;
        private OnDownloadItemOnLongClickListener onDownloadItemOnLongClickListener;
        private int normalColor;
        public DownloadAdapter(List<DownloadSceneObject> list){
            this.list=list;
            // Grey text marks the status of a package that has not been downloaded.
            normalColor= Color.parseColor("#a9a9a9");
        }
        @Override
        public DownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the layout's root params, so the next line sets
            // them: full screen width and wrapped height.
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_item,null);
            view.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view,onDownloadItemOnclickListener,onDownloadItemOnLongClickListener);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setOnDownloadItemOnclickListener(OnDownloadItemOnclickListener onDownloadItemOnclickListener){
            this.onDownloadItemOnclickListener=onDownloadItemOnclickListener;
        }

        public void setOnDownloadItemOnLongClickListener(OnDownloadItemOnLongClickListener onDownloadItemOnLongClickListener){
            this.onDownloadItemOnLongClickListener=onDownloadItemOnLongClickListener;
        }
        @Override
        public void onBindViewHolder(final DownloadAdapter.ViewHolder holder, final int position) {

            // A recycled holder may still show another row's state, so the progress bar, status
            // and button are reset before each bind.
            holder.progressBar.setVisibility(View.GONE);
            holder.tv_status.setText(getString(R.string.DOWNLOAD_NOT_MESSAGE));
            holder.tv_status.setTextColor(normalColor);
            holder.btn_cancel.setVisibility(View.GONE);

            DownloadSceneObject downloadSceneObject=list.get(position);
                // A city or spot header is shown on the first row and wherever the type differs
                // from the previous row; for types [city, city, scene], headers appear on rows 0
                // and 2.
                if(position==0){
                    if(downloadSceneObject.getType()==ITourData.Tour_City_Type){
                        holder.ll_title_city.setVisibility(View.VISIBLE);
                        holder.ll_title_spot.setVisibility(View.GONE);
                    }else if(downloadSceneObject.getType()==ITourData.Tour_Scene_Type){
                        holder.ll_title_spot.setVisibility(View.VISIBLE);
                        holder.ll_title_city.setVisibility(View.GONE);
                    }else{
                        holder.ll_title_city.setVisibility(View.GONE);
                        holder.ll_title_spot.setVisibility(View.GONE);
                    }
                }else {
                    DownloadSceneObject beforeDownloadSceneObject = list.get(position - 1);
                    if (beforeDownloadSceneObject.getType() != downloadSceneObject.getType()) {
                        if(downloadSceneObject.getType()==ITourData.Tour_City_Type){
                            holder.ll_title_city.setVisibility(View.VISIBLE);
                            holder.ll_title_spot.setVisibility(View.GONE);
                        }else if(downloadSceneObject.getType()==ITourData.Tour_Scene_Type){
                            holder.ll_title_spot.setVisibility(View.VISIBLE);
                            holder.ll_title_city.setVisibility(View.GONE);
                        }else{
                            holder.ll_title_city.setVisibility(View.GONE);
                            holder.ll_title_spot.setVisibility(View.GONE);
                        }
                    } else {
                        holder.ll_title_city.setVisibility(View.GONE);
                        holder.ll_title_spot.setVisibility(View.GONE);
                    }
                }

            holder.tv_data_name.setText(downloadSceneObject.getName());
            // audiosize is in bytes. For example, 1,572,864 / 1024 = 1536 KB, which is at least
            // 1024, so the row shows 1536 / 1024 = "1.5M".
            float sizeKB= (downloadSceneObject.getAudiosize()/1024f);
            if(sizeKB>=1024){
                float sizeMB = sizeKB / 1024;
                holder.tv_size.setText(decimalFormat.format(sizeMB)+"M");
            }else{
                holder.tv_size.setText(decimalFormat.format(sizeKB)+"K");
            }
            // -2 stands for no entry in the progress map, so none of the progress branches below
            // matches.
            int progress = -2;
            if(downloadProgressMap.get(position)!=null){
                progress = downloadProgressMap.get(position);
            }
                // The history file is deserialized on every bind to decide whether this row counts
                // as downloaded.
                DownloadHistoryObject downloadHistoryObject = getDownloadHistoryFile();
                Map<Integer, List<String>>  fileMap= downloadHistoryObject.getFileMap();
                //fileMap key是id  value是地址
                boolean isFileExist = false;
                if(fileMap.get(downloadSceneObject.getId())!=null){
                    isFileExist = true;
                }

            // A downloaded row shows a blue completed status and hides the button.
            if(isFileExist){
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.btn_cancel.setVisibility(View.GONE);
                    holder.tv_status.setText(getString(R.string.DOWNLOAD_COMPLETE_TITLE));
                    holder.tv_status.setTextColor(Color.parseColor("#1d64bb"));
                }else {
                        holder.tv_status.setVisibility(View.GONE);
                        holder.btn_cancel.setVisibility(View.VISIBLE);
                        holder.btn_cancel.setText(getString(R.string.menu_download));
                        holder.progressBar.setIndeterminate(false);
                        if (progress >= 0) {
                            holder.progressBar.setIndeterminate(false);
                            // In the percent branch the downloaded amount is shown before the
                            // total: with progress 40 and sizeKB 2048, 40 * 2048 / 100 = 819.2,
                            // which is under 1024, so the size reads "819.2K/2M".
                            if (progress != 101) {
                                holder.tv_status.setText(getString(R.string.DOWNLOAD_IN_PROGRESS_MESSAGE));
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setProgress(progress);
                                holder.btn_cancel.setVisibility(View.VISIBLE);
                                holder.btn_cancel.setText(getString(R.string.cancel));
                                float nowDownloadSizeKB=progress*sizeKB/100;
                                String string=holder.tv_size.getText().toString();
                                if(nowDownloadSizeKB>=1024){
                                    float sizeMB = nowDownloadSizeKB / 1024;
                                    holder.tv_size.setText(decimalFormat.format(sizeMB)+"M"+"/"+string);
                                }else{
                                    holder.tv_size.setText(decimalFormat.format(nowDownloadSizeKB)+"K"+"/"+string);
                                }
                            }else{
                                // Progress 101 switches to an indeterminate bar with the unzipping
                                // label and hides the cancel button.
                                holder.progressBar.setIndeterminate(true);
                                holder.tv_size.setText("正在解压");
                                holder.btn_cancel.setVisibility(View.GONE);
                            }
                        } else if(progress==-1){
                            // Progress -1 means the download has started without a percent, so the
                            // bar spins and the size shows "0k/" before the total.
                            holder.progressBar.setIndeterminate(true);
                            holder.tv_status.setText(getString(R.string.DOWNLOAD_IN_PROGRESS_MESSAGE));
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.btn_cancel.setVisibility(View.VISIBLE);
                            holder.btn_cancel.setText(getString(R.string.cancel));
                            String string=holder.tv_size.getText().toString();
                            holder.tv_size.setText("0k"+"/"+string);
                        }
                    }
            boolean isWaitingDownload=false;
            int now=0;
            // isWaitingDownload is set only for queue entries after the head; the head row keeps
            // the progress display chosen above.
            for(int i=0;i<waitDownloadSceneObjects.size();i++){
                if(waitDownloadSceneObjects.get(i).equals(downloadSceneObject)){
                    if(i!=0){
                        isWaitingDownload=true;
                    }
                    now=i;
                }
            }
            if(isWaitingDownload){
                holder.tv_status.setText(getString(R.string.download_wait_text));
                holder.btn_cancel.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setIndeterminate(true);
                if(now==0){
                    holder.btn_cancel.setText(getString(R.string.cancel));
                }else{
                    holder.btn_cancel.setText(getString(R.string.download_waiting));
                }
            }

            // position is captured at bind time and passed on with list.get(position) to the click
            // listener held by the holder.
            holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.listener!=null){
                        holder.listener.onDownloadItemClick(position,list.get(position),holder);
                    }
                }
                });

            // Returning true consumes the long press, so it does not also count as a click.
            holder.rl_main.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(onDownloadItemOnLongClickListener!=null){
                        onDownloadItemOnLongClickListener.onDownloadItemLongClick(position,list.get(position));
                    }
                    return true;
                }
            });

        }

    /**
     * Caches the row's views once per inflation, so bind can reuse them; the listeners are stored
     * as they were when the holder was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout rl_main;
        public TextView tv_data_name;
        public LinearLayout ll_title_city;
        public LinearLayout ll_title_spot;
        public TextView tv_size;
        public ProgressBar progressBar;
        public TextView tv_status;
        public Button btn_cancel;
        public OnDownloadItemOnclickListener listener;
        public OnDownloadItemOnLongClickListener longClickListener;
        public ViewHolder(View itemView,OnDownloadItemOnclickListener listener,OnDownloadItemOnLongClickListener longClickListener) {
            super(itemView);
            ll_title_city=(LinearLayout)itemView.findViewById(R.id.ll_title_city);
            ll_title_spot=(LinearLayout)itemView.findViewById(R.id.ll_title_spot);
            tv_data_name= (TextView)itemView.findViewById(R.id.tv_data_name);
            progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
            tv_size= (TextView)itemView.findViewById(R.id.tv_size);
            tv_status=(TextView)itemView.findViewById(R.id.tv_status);
            rl_main= (RelativeLayout)itemView.findViewById(R.id.rl_main);
            btn_cancel=(Button)itemView.findViewById(R.id.btn_cancel);
            this.listener=listener;
            this.longClickListener=longClickListener;
        }
    }
    }

    /**
     * Implemented in initView to start, cancel or skip a package when its row button is pressed.
     */
    public interface OnDownloadItemOnclickListener{
        void onDownloadItemClick(int postion,DownloadSceneObject downloadSceneObject,DownloadAdapter.ViewHolder viewHolder);
    }

    /**
     * Implemented in initView to offer deleting a downloaded package.
     */
    public interface OnDownloadItemOnLongClickListener{
        void onDownloadItemLongClick(int postion,DownloadSceneObject downloadSceneObject);
    }
}
