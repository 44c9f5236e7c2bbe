/*
 * Shows one page of wallpaper thumbnails in a grid, built from a page count and a "＾"-separated
 * page list that ActivityMain passes as string extras. onCreate reads those extras, posts a
 * notification and wires the Prev, Next and random buttons. Each button changes CurrentPageIndex,
 * then updates the page label through CurrentPageString and rebuilds the grid with fillGridView,
 * which also sets which paging buttons are visible. Tapping a cell opens ActivityBig for that
 * image, and confirming either exit dialog cancels the notification and finishes the activity.
 */
package com.midabex.ngbz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.youmi.android.AdManager;

public class ActivityLists extends Activity implements AdapterView.OnItemSelectedListener
,AdapterView.OnItemClickListener {
	
	private MySimpleAdapter adapter;
	private GridView gridView; 
	/**
	 * Kept as text and parsed with Integer.valueOf wherever it is used; the default "0" is what
	 * fillGridView sees without a network, so Next is hidden because page 1 >= 0.
	 */
	String TotalPageCount="0";
	String[] AArray;
	/**
	 * 1-based page number; page n is read from AArray[n].
	 */
	int CurrentPageIndex=1;
	TextView PageStringTextView;
	Button Prev,Next,Rans;
	NotificationManager notificationManager;
	Notification notification;
	
	@Override
	public void onItemSelected(AdapterView<?> av, View v, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position,
			long id) {
		// The clicked cell's second child is cast to TextView, and its text, the image name, goes
		// to ActivityBig as the "imgsrc" extra.
		LinearLayout sView=(LinearLayout)v;
		TextView imgsrc = (TextView)sView.getChildAt(1);
		
		Intent itBig=new Intent(ActivityLists.this,ActivityBig.class);
		itBig.putExtra("imgsrc", imgsrc.getText().toString());
		startActivity(itBig);
	}
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
		 
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
        		,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lists);
        
        notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification=new Notification(R.drawable.icon2,"南瓜壁纸",System.currentTimeMillis());
        // The PendingIntent wraps this activity's own launch intent, so touching the notification
        // brings the list back; cancelAll in the exit dialogs removes it.
        PendingIntent contentIntent=PendingIntent.getActivity(this, 0,getIntent(),0);
        notification.setLatestEventInfo(this, "南瓜壁纸正在运行", "触摸这里切换至南瓜壁纸", contentIntent);
        notificationManager.notify(0, notification);
 
        gridView = (GridView)findViewById(R.id.gridview);
        PageStringTextView =(TextView)findViewById(R.id.PageString);
        
		Next=(Button)findViewById(R.id.Next);
		Prev=(Button)findViewById(R.id.Prev);
		Next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// Relies on fillGridView hiding Next once CurrentPageIndex >= TotalPageCount,
					// so this increment does not run past the last page; Prev is hidden on page 1
					// in the same way.
					CurrentPageIndex++;
					CurrentPageString();
					fillGridView();
			}
		});
		Prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CurrentPageIndex--;
				CurrentPageString();
				fillGridView();
			}
		});
		
        Rans=(Button)findViewById(R.id.Rans);
        Rans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(ActivityLists.this,
						"随机壁纸列表 o(∩_∩)o..",Toast.LENGTH_LONG).show();
				
				int pageCount = Integer.valueOf(TotalPageCount);  	
				// Page index in 1..pageCount. For example, with pageCount = 5 the value 0..4 becomes 1,2,3,4,5.
				// Throws NumberFormatException if TotalPageCount is not numeric.
				CurrentPageIndex=(int)(Math.random()*pageCount)+1;
				if(CurrentPageIndex==0)
				{
					CurrentPageIndex=1;
				}
				CurrentPageString();
				fillGridView();
			}
		});
        
        
        // Without a network, TotalPageCount stays "0" and AArray stays null, so the fillGridView
        // call below builds no cells and hides both paging buttons.
        if(!isConnectInternet())
		{
			Toast.makeText(this,
					"无可用网络,请检查网络设置", Toast.LENGTH_SHORT).show();

		}else{
				Bundle extras=this.getIntent().getExtras(); 
				TotalPageCount=extras.getString("TotalPageCount");
				// One element per page. fillGridView reads AArray[CurrentPageIndex], or nothing past the end.
				AArray=extras.getString("AArray").split("＾");
	    }
        
        fillGridView();
	 }
	 
	 void CurrentPageString()
	 {
		 PageStringTextView.setText(String.valueOf(CurrentPageIndex));
	 }

	 /**
	  * Returns a random int from the smaller bound inclusive to the larger exclusive, e.g. (5, 2)
	  * gives nextInt(3) + 2, one of 2, 3 or 4. Equal bounds make nextInt(0) throw, so the catch
	  * returns f1, e.g. (4, 4) gives 4.
	  */
	 public static int generateRandom(int f1,int f2) {  
	    int ranNum=0;  
	    try{  
	    if(f1>f2) {  
	        ranNum = new Random().nextInt(f1-f2)+f2;  
	    }else{  
	        ranNum = new Random().nextInt(f2-f1)+f1;  
	    }  
	    }catch(Exception e1) {  
	    e1.printStackTrace();  
	    try{  
	    ranNum+=f1;  
	    }catch(Exception e2) {  
	    e2.printStackTrace();  
	}  
	}  
	return ranNum;  
	}  
	    
	void fillGridView() {

		List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
		// without network no page data has been loaded, and an index may hold fewer pages
		String page=AArray!=null&&CurrentPageIndex<AArray.length?AArray[CurrentPageIndex]:"";
		// A page needs both separators; otherwise no adapter is set and the grid keeps what it
		// showed before.
		if(page.contains("｜")&& page.contains("＿"))
		{
  		  // Only the text between the first and second "｜" is used, split on "＿" into image names;
  		  // e.g. "p｜a.jpg＿＿b.jpg" gives a.jpg, an empty name that is skipped, and b.jpg.
  		  String[] ImgSrc=page.split("｜")[1].split("＿");

  		  for (int i=0;i<ImgSrc.length;i++)
  		    {
  		       if(!ImgSrc[i].equals(""))
  		        {			          
			          Map<String, Object> cell = new HashMap<String, Object>();
			          // The cell image gets the full URL, the SI_Img_Url string resource plus the
			          // name, while the plain name goes to the text view that onItemClick reads.
			          cell.put("imageview", 
			 getResources().getString(R.string.SI_Img_Url)+ImgSrc[i]);
			          
			          cell.put("imgsrc", ImgSrc[i]);
			          cells.add(cell);  

  		         }
  		    }      
  		  adapter = new MySimpleAdapter(
			            this,  
			            cells,
			            R.layout.cell,
			            new String[] {
			           "imageview", "imgsrc"},
			            new int[] { 
			             R.id.imageview, R.id.imgsrc});
		         gridView.setAdapter(adapter);
		
  		  gridView.setOnItemSelectedListener(this); 
  		  gridView.setOnItemClickListener(this);

		}
		
		// Integer.valueOf throws NumberFormatException if the extra is not numeric; Next is hidden
		// on or after the last page, e.g. page 5 of 5.
		if(CurrentPageIndex>= Integer.valueOf(TotalPageCount))
		{
			Next.setVisibility(View.INVISIBLE);	
		}else
			Next.setVisibility(View.VISIBLE);
	    
		if(CurrentPageIndex==1)
		{
			Prev.setVisibility(View.INVISIBLE);
		}else if(CurrentPageIndex-1>=1)
		{
			Prev.setVisibility(View.VISIBLE);
		}

	}
		

    
    /**
     * Runs once when the class is loaded, before any ActivityLists is created, so AdManager is
     * initialised before onCreate.
     */
    static 
	 {
		 	AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false,2.1);
	 }

	
	public boolean isConnectInternet() 
	{  
	                ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
	                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();  
	                if (networkInfo != null) 
	                { 
	                  return networkInfo.isAvailable(); 
	                } 
	                return false;  
	} 
	
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Returning true consumes Back, so the activity stays open until the dialog's positive
	        // button is chosen.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	            
	            new AlertDialog.Builder(ActivityLists.this)
					.setTitle("退出提示")
					.setMessage("确认退出南瓜壁纸嘛?")
					.setNegativeButton("退出", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
						     //exit
							notificationManager.cancelAll();
							// finish leads to onDestroy, which calls System.exit(0) and ends the
							// process.
							ActivityLists.this.finish();
						}
					}).show();	          	  
	            
	            return true;  
	        }  
	        return super.onKeyDown(keyCode, event);
	    }
	   
	   @Override
	  	protected void onDestroy() {
	  		super.onDestroy();
	  		System.exit(0);
	  	}
	   
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	    // Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
	    menu.add(Menu.NONE, 0, 0, "退出");
	    menu.add(Menu.NONE, 1, 0, "设本地图片为壁纸");
	    return true;
	   }
	   
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	     case 0:
	     
	    	new AlertDialog.Builder(ActivityLists.this)
			.setTitle("退出提示")
			.setMessage("确认退出南瓜壁纸嘛?")
			.setNegativeButton("退出", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,
						int whichButton)
				{
				     //exit
					notificationManager.cancelAll();
					ActivityLists.this.finish();
				}
			}).show();	    	 
	    	 
	      break;
	     case 1:
	         
	    	// Opens Plus, which lists images saved locally and sets one as the wallpaper.
	    	startActivity(new Intent(ActivityLists.this,Plus.class));
	     	  
	    	 
	      break;
	     default:
	      break;
	     }
	     return false;
	   }

	  
}
