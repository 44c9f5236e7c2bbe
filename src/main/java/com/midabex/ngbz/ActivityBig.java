/*
 * Shows one full-screen image, fetched from the Big_Img_Url string resource plus the "imgsrc"
 * intent extra, and lets the user set it as the wallpaper or save it as a JPEG on the SD card.
 * onCreate starts a PageTask that downloads and decodes the image off the UI thread. Its
 * onPostExecute hands the result to databind_pagetask, setwp or savewp, chosen by the shared
 * TaskFlag. The decoded bitmap is kept in tbm, so later button and menu actions can skip the
 * download. The dialogs pb and pb2 must be created and shown before setwp/setwp2 and savewp
 * dismiss them.
 */
package com.midabex.ngbz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.youmi.android.AdManager;

public class ActivityBig extends Activity{
	   ImageView BigImg;
	   RelativeLayout InitLoadLayout;
	   TextView LoadTextView;
	   Button save_btn,bgbtn_btn;
	   String imgsrc="";
	   /**
	    * Full-size decoded image, null until a load finishes; the buttons and menu check it to
	    * choose between reusing it and downloading again.
	    */
	   Bitmap tbm=null;
	   private static final int MAX_PROGRESS = 100;  
	   ProgressDialog pb;
	   ProgressDialog pb2;
	   /**
	    * Chooses what PageTask does with its progress and result: "Load", "SetWallPaper" or
	    * "SavePicture". It is only ever assigned these literals, which Java interns, so the ==
	    * checks in PageTask match. It keeps its last value after a task ends.
	    */
	   String TaskFlag="Load";
	   /**
	    * Absolute path; saveFile appends the file name to it directly, so the trailing slash is
	    * required.
	    */
	   private static final String ALBUM_PATH = "/sdcard/nangua/";  //保存图片的目录
	   
	   //init ads api
	   static{
		   // Runs once when the class is loaded, before any instance is created.
		   AdManager.init("YOUR_APP_ID","YOUR_APP_SECRET",30,false,2.1);
	   }
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
           //全屏
	       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	               WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	       setContentView(R.layout.bigimg);	       
	       LoadTextView=(TextView)this.findViewById(R.id.LoadTextView);
	       InitLoadLayout=(RelativeLayout) this.findViewById(R.id.InitLoadLayout);
	       //set wallpaper button
	       bgbtn_btn=(Button)this.findViewById(R.id.bgbtn_btn);
	       // Both action buttons stay hidden until databind_pagetask has a bitmap they can act on.
	       bgbtn_btn.setVisibility(View.INVISIBLE);
	       bgbtn_btn.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
	    		new AlertDialog.Builder(ActivityBig.this)
				.setMessage("确定要设置为壁纸嘛?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						//check imgBitmap
						if (tbm==null){
							pb=new ProgressDialog(ActivityBig.this);
							pb.setTitle("载入中,请稍等几秒");
							pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pb.setMax(MAX_PROGRESS); 
							pb.show();
							// Set before execute so the new task reports its progress to pb and
							// hands its result to setwp.
							TaskFlag="SetWallPaper";
							//check Network
							if (!ActivityBig.this.isConnectInternet()){
								Toast.makeText(ActivityBig.this, "无可用网络,请检查网络设置",Toast.LENGTH_SHORT).show();
			    			}else{
			    				PageTask task=new PageTask(ActivityBig.this);
			    				task.execute(getResources().getString(R.string.Big_Img_Url)+imgsrc);
			    			}
						}else{
							// The bitmap is already in memory, so there is no download: SetWpTask
							// waits and then applies tbm through setwp2.
							pb=new ProgressDialog(ActivityBig.this);
							pb.setTitle("设置壁纸");
							pb.setMessage("请稍等几秒...");
							pb.show();
							SetWpTask swt = new SetWpTask();
							swt.execute();
						}

					}
				}).show();
	    	}
	       });
	       //save imgBitmap button
	       save_btn=(Button)this.findViewById(R.id.save_btn);
	       save_btn.setVisibility(View.INVISIBLE);
	       save_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// pb2 is created on both paths because savewp always dismisses it.
				pb2=new ProgressDialog(ActivityBig.this);
				pb2.setTitle("载入保存中,请稍等几秒");
				pb2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pb2.setMax(MAX_PROGRESS);
				pb2.show();
				
				if (tbm==null){
					TaskFlag="SavePicture";
					//check Network
					if (!ActivityBig.this.isConnectInternet()){
						Toast.makeText(ActivityBig.this, "无可用网络,请检查网络设置",Toast.LENGTH_SHORT).show();
	    			}else{
	    				PageTask task=new PageTask(ActivityBig.this);
	    				task.execute(getResources().getString(R.string.Big_Img_Url)+imgsrc);
	    			}
				}else{
					// There is nothing to download, so the bar is filled at once before saving.
					pb2.setProgress(MAX_PROGRESS); 
					savewp(tbm);
				}
			}
	       });

	       BigImg=(ImageView)this.findViewById(R.id.BigImageView);
	       //check Network
	       if (!this.isConnectInternet()){
				Toast.makeText(this, "无可用网络,请检查网络设置",Toast.LENGTH_SHORT).show();
			}else{
				// The extra is read only here, when a network is up; otherwise imgsrc stays empty.
				imgsrc=this.getIntent().getExtras().getString("imgsrc");
				//task
				PageTask task=new PageTask(this);
				task.execute(getResources().getString(R.string.Big_Img_Url)+imgsrc);
			}
	   }
	   
	   void setwp(Bitmap bm){
		  // Dismissed before the wallpaper call so the dialog closes on success and on failure
		  // alike; pb must already exist.
		  pb.dismiss();
		  try {
			getApplicationContext().setWallpaper(bm);
			Toast.makeText(this, "设置壁纸成功! o(∩_∩)o...", Toast.LENGTH_SHORT).show();
		  } catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "设置壁纸失败,请重试!", Toast.LENGTH_SHORT).show();
		  }  
	   }
	   
	   void savewp(Bitmap bm){
	        long dateTaken = System.currentTimeMillis();   
	        // The name is built from the current time down to the second, so two saves in the same
	        // second get the same name and FileOutputStream overwrites the first file.
	        String photoName =DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString()+".jpg";  			
			pb2.dismiss();
			try {
				saveFile(bm,photoName);	
				new AlertDialog.Builder(ActivityBig.this)
				.setMessage("壁纸已保存\n您可以访问SD卡的nangua目录查看图片并设置为壁纸.")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "壁纸保存失败,请重试!", Toast.LENGTH_SHORT).show();
			}
	   }
	   
	   public boolean isConnectInternet() {  
	        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();  
	        // getActiveNetworkInfo returns null when no network is active, which counts as not
	        // connected.
	        if (networkInfo != null) {  
	            return networkInfo.isAvailable();  
	        }  
	        return false;  
	    } 
	   
	    public  void saveFile(Bitmap bm, String fileName) throws IOException {  
	        File dirFile = new File(ALBUM_PATH);  
	        String pathName=ALBUM_PATH+fileName;
	        // mkdir creates only the last directory level; if the directory is still missing, the
	        // FileOutputStream below throws and savewp shows the failure toast.
	        if(!dirFile.exists()){  
	            dirFile.mkdir();  
	        } 

	        File myCaptureFile = new File(pathName);  
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));  
	        try {
	            // JPEG at quality 80. The finally block closes the stream even if compress or
	            // flush throws, and the IOException still reaches the caller.
	            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);  
	            bos.flush();  
	        } finally {
	            bos.close();  
	        }
	    }
	   
	   //PageTask类 
	    class PageTask extends AsyncTask<String,Integer,Bitmap>{
	    	
	    	 /**
	    	  * The context argument is not stored; the task reaches the activity through its
	    	  * inner-class reference.
	    	  */
	    	 public PageTask(Context context) {}
	    
			@Override
			protected void onCancelled() {
			    super.onCancelled();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
			  // Runs on the UI thread; the result may be null if decoding failed or the body was
			  // empty.
			  if(TaskFlag=="Load") databind_pagetask(result);
			  if(TaskFlag=="SetWallPaper") setwp(result);
			  if(TaskFlag=="SavePicture") savewp(result);
						
			  // Hides the initial loading overlay after every task, whatever action it served.
			  InitLoadLayout.setVisibility(View.GONE);
			}

			@Override
			protected void onPreExecute() {}

			@Override
			protected void onProgressUpdate(Integer... values) {
			  // Progress for the first load goes to the text overlay; the other two actions update
			  // the bar of their own dialog.
			  if(TaskFlag=="Load") LoadTextView.setText("加载 " +values[0] +"%");  
			  if(TaskFlag=="SetWallPaper") pb.setProgress(values[0]);
			  if(TaskFlag=="SavePicture") pb2.setProgress(values[0]);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
			  Bitmap bitmap=null;
	          URL myFileUrl;
	          HttpURLConnection conn=null;
			  try {
			      myFileUrl =new URL(params[0]);
			  } catch (MalformedURLException e1) {
				  // A malformed URL falls back to the bundled demo drawable instead of failing.
				  return BitmapFactory.decodeResource(ActivityBig.this.getResources(),R.drawable.demo);
			  }
			  try {
				  conn=(HttpURLConnection)myFileUrl.openConnection();
				  conn.setDoInput(true);
				  conn.connect();
				  InputStream is = conn.getInputStream();
				  // getContentLength returns -1 when the header is missing.
				  int total =conn.getContentLength();
				  int len;
				  // Without a Content-Length (-1) the body is read to its end and no progress is
				  // published. A length of 0 reads nothing, and the result is null.
				  if(total != 0)
				  {
					int destPosition = 0;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] temp = new byte[8098];
			
					while((len = is.read(temp)) > 0)
					{
							out.write(temp, 0, len);
							destPosition += len;
					        // For example, with total 200000, after one 8098-byte read 8098/200000
					        // = 0.040, times 100 gives 4 percent after truncation. Math.min caps
					        // the value at 100 if the body runs past the declared length.
					        if(total > 0) publishProgress((int) (Math.min(1f, (float)destPosition/total)*MAX_PROGRESS)); 
					}
					byte[] data = out.toByteArray();
					//decode
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} catch (IOException e) {
				// Any connection or read error also yields the demo drawable, so the user sees a
				// placeholder.
				bitmap= BitmapFactory.decodeResource(ActivityBig.this.getResources(),R.drawable.demo);   
			} finally {
				// Closes the input stream too.
				if(conn!=null) conn.disconnect();
			}		
				return bitmap;
			}
	    }
	    
		void databind_pagetask(Bitmap bm){
		   	// zoomBitmap reads the bitmap's size, so bm must be non-null here. Only the
		   	// screen-fitted copy is displayed; tbm keeps the unscaled bitmap for setting and
		   	// saving.
		   	BigImg.setImageBitmap(zoomBitmap(bm));
		   	tbm=bm;
		   	save_btn.setVisibility(View.VISIBLE);	
		   	bgbtn_btn.setVisibility(View.VISIBLE);
		}
		
		class SetWpTask extends AsyncTask<Void,Void,String>{
			@Override
			protected String doInBackground(Void... params) {
			   try {
				    // A fixed two-second pause in the background keeps the wait dialog visible; an
				    // interrupt only ends the pause early.
				    Thread.sleep(2000);
		       } catch (InterruptedException e) {
				    e.printStackTrace();
		       }		
			   return null;
			}

			@Override
			protected void onPostExecute(String result) {
			 // onPostExecute runs on the UI thread, so setwp2 can dismiss pb and show toasts.
			 setwp2();	
			}
		}
		
		void setwp2(){
			  // Works like setwp, but applies the cached tbm instead of a task result.
			  pb.dismiss();
			  try {
				getApplicationContext().setWallpaper(tbm);
				Toast.makeText(this, "设置壁纸成功! o(∩_∩)o...", Toast.LENGTH_SHORT).show();
			  } catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "设置壁纸失败,请重试!", Toast.LENGTH_SHORT).show();
			  }  
		   }
		

	   //图片缩放
	   public Bitmap zoomBitmap(Bitmap target){
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			int width=target.getWidth();
			int height=target.getHeight();
			Matrix matrix=new Matrix();
			// Width targets twice the screen width minus 30 and height the screen height minus 30,
			// each independently. For example, on a 480x800 screen with a 960x1600 image, sx =
			// 930/960 = 0.969 and sy = 770/1600 = 0.481.
			float scaleWidth=(2*dm.widthPixels-30)/(float)width;
			float scaleHeight=(dm.heightPixels-30)/(float)height;
			matrix.postScale(scaleWidth, scaleHeight);
			
			// Applying the matrix to the whole source gives a bitmap of about 930x770 in that
			// example; filtering is enabled for smoother scaling.
			return Bitmap.createBitmap(target,0,0,width,height,matrix,true);
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		  	// These item ids, 0 to 3, are the cases in onOptionsItemSelected.
		  	menu.add(Menu.NONE, 0, 0, "返回");
		  	menu.add(Menu.NONE, 1, 0, "设为壁纸");
		  	menu.add(Menu.NONE, 2, 0, "保存图片到本地");
		  	menu.add(Menu.NONE, 3, 0, "设本地图片为壁纸");
		  	return true;
		}
		  
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		   switch(item.getItemId()) {
		   case 0:
			  this.finish();
		   break;
		   case 1:
			  new AlertDialog.Builder(this)
				.setMessage("确定要设置为壁纸嘛?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Unlike the button, the menu never downloads; it only acts on an image
						// that has already loaded.
						if (tbm==null){
							Toast.makeText(ActivityBig.this, "不要着急,图片还未加载完毕",Toast.LENGTH_LONG).show();
						}else{
							pb=new ProgressDialog(ActivityBig.this);
							pb.setTitle("设置壁纸");
							pb.setMessage("请稍等几秒...");
							pb.show();
							SetWpTask swt = new SetWpTask();
							swt.execute();
						}
					}
				}).show();

		    break;
		    case 2:
		    // Saving from the menu also requires the loaded bitmap and never downloads.
		    if (tbm!=null){
		    	pb2=new ProgressDialog(this);
				pb2.setTitle("载入保存中,请稍等几秒");
				pb2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pb2.setMax(MAX_PROGRESS);
				pb2.show();
			    pb2.setProgress(MAX_PROGRESS);							
			    savewp(tbm);
		    }else{
		    	Toast.makeText(this, "不要着急,图片还未加载完毕",Toast.LENGTH_LONG).show();
		    }
		    break;
		    case 3:
	        startActivity(new Intent(this,Plus.class));
	    }
		// Returns false even for items it has handled.
		return false;
	}
	
}
