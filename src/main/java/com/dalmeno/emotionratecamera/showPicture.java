/*
 * Full-screen viewer that lets the user step through, delete, share and rotate the image files
 * whose names start with EmotionRateCamera inside an EmotionRateCamera folder. getPref restores
 * the saved index and the sound and vibration switches and resolves the folder; getData lists the
 * matching files in descending name order into fileName and clamps fileInd; loadPicture renders
 * fileName[fileInd] in a WebView. The previous and next buttons only move the seek bar, whose
 * listener copies progress into fileInd and reloads the picture. Every button first gives feedback
 * through playSound, and the list is rebuilt in onCreate, onResume and after each delete.
 */
package com.dalmeno.emotionratecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;

public class showPicture extends Activity{
	
	/**
	 * SharedPreferences file name; the keys below hold every value as a string, including the
	 * index and the two boolean switches.
	 */
	private static final String PREF="DALMENO_EMOTIONRATECAMERA";
	private static final String PREF_RESIND="EMOTIONRATECAMERA_RESIND";
	private static final String PREF_FILEDIR="EMOTIONRATECAMERA_FILEDIR";
	private static final String PREF_SOUND="EMOTIONRATECAMERA_SOUND";
	private static final String PREF_VIBRATE="EMOTIONRATECAMERA_VIBRATE";

    private WebView webView_main;
    private SeekBar seekBar_picture;
    private ImageButton imageButton_previous;
    private ImageButton imageButton_next;
    private ImageButton imageButton_delete;
    private ImageButton imageButton_share;
    private ImageButton imageButton_back;
    private ImageButton imageButton_rotate;

    private MediaPlayer mpSound=null;

	private Vibrator vibrator;
	private static final int VIBRATE_TIME=50;
	 
	/**
	 * Raw folder listing; fileName holds only the matching entries, so it may be longer than
	 * fileNum with trailing null slots.
	 */
	private File[] filesData=null;
	
	private int fileNum;
	private String[] fileName;
	
	/**
	 * Index into fileName of the picture on screen, kept equal to the seek bar progress once
	 * navigation starts.
	 */
	private int fileInd=0;

	private boolean bSound;
	private boolean bVibrate;
	
    private String htmlStr;   
    private File folder=null;

	private void getPref(){
		SharedPreferences sharedPref=getSharedPreferences(PREF, MODE_PRIVATE);
		
		// The index is stored as text, so an absent or empty value means "start at the first
		// picture".
		String fileIndStr=sharedPref.getString(PREF_RESIND, "");
		if (fileIndStr.equals("")){
			fileInd=0;
		}else{
		    fileInd=Integer.parseInt(fileIndStr);
		}

		// Sound defaults to on when the key is missing; any stored value other than "true" turns
		// it off. Vibration below follows the same rule.
		String fSound=sharedPref.getString(PREF_SOUND,"true");
		if (fSound.equals("true")){
			bSound=true;
		}else{
			bSound=false;
		}
		
		String fVibrate=sharedPref.getString(PREF_VIBRATE,"true");
		if (fVibrate.equals("true")){
		    bVibrate=true;
		}else{
			bVibrate=false;
		}
		
		// Must run here because getData, called later in onCreate, lists this folder.
		createFolder();
		
	}
	
	private void createFolder(){
		// Falls back to a relative "EmotionRateCamera" path when the external storage root is
		// missing, so folder is never left null.
		if (Environment.getExternalStorageDirectory().exists()){
			folder = new File(Environment.getExternalStorageDirectory(),"EmotionRateCamera");
			if (!folder.exists()){
				folder.mkdirs();
			}
			
		}else{
			folder = new File("EmotionRateCamera");
			if (!folder.exists()){
				folder.mkdirs();
			}	
		}
		
	}
	
	private void loadPicture(){
    	//=========================================//
    	//Caricamento immagine
    	//=========================================//
    	if (fileName!= null && fileInd<fileName.length){
		    WebSettings settings=webView_main.getSettings();
		    settings.setJavaScriptEnabled(true);	
		    htmlStr="<html><center>";
		    htmlStr=htmlStr+"<img";
		    htmlStr=htmlStr+" width=\"80%\"";
		    htmlStr=htmlStr+" height=\"80%\" ";
		    htmlStr=htmlStr+" src=\"file://"+fileName[fileInd]+"\"";
		    htmlStr=htmlStr+"/>";
		    htmlStr=htmlStr+"</html>";	
		    webView_main.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "");
        
            //=========================================//
            //Impostazioni webview
            //=========================================//
            webView_main.getSettings().setBuiltInZoomControls(true);
            // Together with the wide viewport, an initial scale of 1 lets the WebView pick the
            // zoom level instead of opening at full size; built-in zoom lets the user enlarge it.
            webView_main.setInitialScale(1);
            webView_main.setBackgroundColor(Color.TRANSPARENT);
            webView_main.setPadding(0, 0, 0, 0);	    
            webView_main.getSettings().setUseWideViewPort(true);
    	}
	}
	
	private void findView(){
        webView_main=findViewById(R.id.webView_main);
        seekBar_picture=findViewById(R.id.seekBar_picture);
        imageButton_previous=findViewById(R.id.imageButton_previous);
        imageButton_next=findViewById(R.id.imageButton_next);
        imageButton_delete=findViewById(R.id.imageButton_deleteFile);
        imageButton_share=findViewById(R.id.imageButton_shareFile);
        imageButton_back=findViewById(R.id.imageButton_back);
        imageButton_rotate=findViewById(R.id.imageButton_rotate);

        //创建admob请求，加载广告
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}	
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Frees the last player playSound created; earlier ones were already released there.
    	if (mpSound!=null) mpSound.release();
	}		

    private void getData(){
    	filesData= folder.listFiles();
    	
    	fileNum=0;
    	if (filesData!=null){
    	   fileName=new String[filesData.length];
    	   File tmpFile;
    	
    	   // File sorts by path name, and the loop below runs from the end, so fileName[0] gets
    	   // the greatest name. For example, EmotionRateCamera_a.jpg, EmotionRateCamera_b.jpg and
    	   // a subfolder give fileName = [.../b, .../a, null] with fileNum 2.
    	   Arrays.sort(filesData);
    	
    	   for (int i=filesData.length-1;i>=0;i--){
    		   tmpFile=filesData[i];

    		   if (!tmpFile.isDirectory() && 
    		       tmpFile.getName().startsWith("EmotionRateCamera")){
    			   fileName[fileNum]=tmpFile.getAbsolutePath();
    			   fileNum++;
    		   }
    	   }
    	}
    	
    	// The short-circuit matters: filesData.length is read only when fileNum > 0, which means
    	// filesData was not null. finish() does not return early, so the clamping below still
    	// runs.
    	if (fileNum==0 || filesData.length==0){
    		//=========================================//
    		//Esce se non ci sono file
    		//=========================================//
    		finish();
    	}
		
	    // Clamps a saved or stale index into 0..fileNum-1. For example, with fileNum 3 a saved
	    // index of 7 becomes 2, and after the last file is deleted the index drops to the new end.
	    if (fileInd>=(fileNum-1)){
	    	fileInd=fileNum-1;
	    }
	
	    if (fileInd<0){
		    fileInd=0;
	    }
	    // Seek bar positions map one to one onto fileName indexes. Once the listener is attached,
	    // setProgress with a changed value also reloads the picture.
	    seekBar_picture.setMax(fileNum-1);
	    seekBar_picture.setProgress(fileInd);
    }

	private void playSound(int effectID){
	    // Vibration happens even when sound is off.
	    if (bVibrate){
	    	//=========================================//
	    	//Vibra
	    	//=========================================//
	    	vibrator.vibrate(VIBRATE_TIME);
	    }
	      
	    if (!bSound) return;
    	//=========================================//
    	//Rilascia prima il lettore eventuale
    	//suono precedente
    	//=========================================//
        if (mpSound!=null){
            mpSound.stop();
            mpSound.release();
            mpSound=null;
        } 
	    // 1 click, 2 deleteme, 3 rotate2, anything else cameraclick; every caller in this class
	    // passes 1.
	    switch (effectID){
	    case 1:
	      mpSound = MediaPlayer.create(showPicture.this, R.raw.click);
	      break;
	    case 2:
	      mpSound = MediaPlayer.create(showPicture.this, R.raw.deleteme);
	      break;
		case 3:
		  mpSound = MediaPlayer.create(showPicture.this, R.raw.rotate2);
		  break;
	    default:
	      mpSound = MediaPlayer.create(showPicture.this, R.raw.cameraclick);	
	    }
	    // MediaPlayer.create returns null when the player cannot be created, so start only a real
	    // player.
	    if (mpSound!=null){
	        mpSound.start();
	    }	
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate; it only reads preferences and touches the file system.
    	getPref();
		
    	vibrator=(Vibrator)this.getApplication().getSystemService(VIBRATOR_SERVICE);
    	
		//=========================================//
		//Nasconde la barra di stato
		//=========================================//
   	    requestWindowFeature(Window.FEATURE_NO_TITLE);
   	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
                   WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.showpicture);
        
        // findView must come before getData, which sets up seekBar_picture.
        findView();
        // The list is built here before the listener exists, so this first setProgress does not
        // load a picture; onResume later rebuilds the list and loads it.
        getData();
             
        seekBar_picture.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress,
        			boolean fromUser) {
        		// This is the one place navigation updates fileInd; the buttons reach it through
        		// setProgress.
        		fileInd=progress;
        		loadPicture();
        	}

        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {
        	}

        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        	}
            
        });
        
		//=========================================//
		//Immagine precedente
		//=========================================//
        imageButton_previous.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			      playSound(1);
			      // Adding fileNum keeps the operand non-negative before the modulo, so stepping
			      // back wraps around. With fileNum 4, progress 0 becomes (0+4-1)%4 = 3.
			      seekBar_picture.setProgress(
			    		  (seekBar_picture.getProgress()+fileNum-1)%fileNum);
			}
        });
        
		//=========================================//
		//Immagine successiva
		//=========================================//
        imageButton_next.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			      playSound(1);
			      // Wraps forward: with fileNum 4, progress 3 becomes (3+4+1)%4 = 0.
			      seekBar_picture.setProgress(
			    		  (seekBar_picture.getProgress()+fileNum+1)%fileNum);
			}
        });
        
        
  		//=========================================//
		//Cancella file
		//=========================================//
        imageButton_delete.setOnClickListener(new OnClickListener(){
            
			public void onClick(View arg0) {
			      playSound(1);
			      
			      AlertDialog.Builder builder = new AlertDialog.Builder(showPicture.this);
			      // Deletion happens only after the positive button is pressed; the negative
			      // button just dismisses the dialog.
			      builder.setMessage(getString(R.string.deleteConfirm));
			      builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
                      @Override
 					  public void onClick(DialogInterface arg0, int arg1) {
							
 						  if (fileName!=null && fileInd<fileName.length){
 							  try{
							     File deleteFile=new File(fileName[fileInd]);
							     deleteFile.delete();
								   
							     // Re-lists the folder so the deleted entry disappears and fileInd
							     // is clamped. If nothing is left, getData closes the activity.
							     getData();
							     loadPicture();
 							  }catch(Exception e){
								     Toast.makeText(getApplicationContext(),
		  		    	                    getString(R.string.error_file),
    	    	                            Toast.LENGTH_SHORT).show();					   
 							  }
 							  
 						  }else{
							     Toast.makeText(getApplicationContext(),
	  		    	                    getString(R.string.error_file),
   	    	                            Toast.LENGTH_SHORT).show();
						 }
					}
		          });
				  builder.setNegativeButton(
						  getString(R.string.cancel),
						  new DialogInterface.OnClickListener(){
					      public void onClick(DialogInterface arg0, int arg1) {
						  }
					  });
				  builder.show();
			}
        });
        
		//=========================================//
		//Share file
		//=========================================//
        imageButton_share.setOnClickListener(new OnClickListener(){
            
			public void onClick(View arg0) {
			      playSound(1);
			      
				  Intent intent=new Intent(Intent.ACTION_SEND);
   				  intent.putExtra(Intent.EXTRA_TITLE, 
   						  getString(R.string.share_title));
   				  //FileProvider,可以直接将文件分享出去
				  intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(showPicture.this.getApplicationContext(),getApplicationContext().getPackageName() + ".provider", new File(fileName[fileInd])));
				  //添加读取权限
				  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				  //"image / jpeg"设置分享文件类型为图片格式
   				  intent.setType("image/jpeg");

			      startActivity(Intent.createChooser(
			    		  intent, getString(R.string.share_choose)));
			}
        });

		//=========================================//
		//Torna indietro
		//=========================================//
        imageButton_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			      playSound(1);
			      finish();
			}
        });
        
        
		//=========================================//
		//Ruota
		//旋转
		//=========================================//
        imageButton_rotate.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
			      playSound(1);
			      
			      // Decodes the whole image into memory; if decoding fails, it shows an error and
			      // leaves the file untouched.
			      File rFile=new File(fileName[fileInd]);
				  Bitmap srcBMP=BitmapFactory.decodeFile(rFile.toString());
				  if (srcBMP==null){
					  Toast.makeText(getApplicationContext(),getString(R.string.error_file),Toast.LENGTH_LONG).show();
					  return;
				  }
				  Matrix matrix=new Matrix();
				  matrix.postRotate(90F);
					  
				  // Rotating by 90 degrees swaps the dimensions, so a 640x480 source gives a
				  // 480x640 bitmap. The final true filters the result.
				  Bitmap dstBMP=Bitmap.createBitmap(srcBMP, 0,0,srcBMP.getWidth(),srcBMP.getHeight(),matrix,true);

				  try{
				          // Overwrites the same file in place with the rotated image.
				          EmotionRateCamera.writeJpeg(dstBMP, rFile);

				          // The image URL is unchanged, so the cache is cleared to keep the
				          // WebView from showing the old, unrotated copy.
				          webView_main.clearCache(true);					  
				          loadPicture();
				  }catch(Exception e){
					  Toast.makeText(getApplicationContext(),getString(R.string.error_savefile),Toast.LENGTH_LONG).show();
				  }
			}
        });
        
    }
 
    @Override
    public void onResume(){
    	super.onResume();

  	    // Rebuilds the list on every return to the screen, so files changed in the meantime are
  	    // picked up. On first launch this repeats the listing done in onCreate.
  	    getData();
  	       
  	    //=========================================//
  	    //Load picture after 0.1 seconds
	    //=========================================//
        Handler handler = new Handler(); 
        handler.postDelayed(new Runnable(){ 
             public void run() {
                loadPicture();
             } 
        }, 100); 
    }
}
