/*
 * Runs the game as a full-screen activity. onCreate builds a Square1_View, loads three stored high
 * scores into it, then places a banner ad and the view in the layout. onPause and onStop pass
 * through Finish0, which reads the view's init and pause fields to either end the app through
 * Finish or set the view's key_init. Finish copies the view's scores back to three preference
 * files, clears drawables across the view tree, stops the view and kills the process.
 */
package jp.quarotec.kngw.square1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Square1 extends Activity {
	
	private Square1_View square1_view;
	/**
	 * Indices 1 to 3 mirror the files "high_scorea", "high_scoreb" and "high_scorec"; index 0 is
	 * not used by this class.
	 */
	public int[] hi_score = new int[4];

	public SharedPreferences pref1;
	public SharedPreferences pref2;
	public SharedPreferences pref3;

	/**
	 * count is the score index currently being read or written; permission keeps the index whose
	 * read failed, so writeHighScore0 knows which file to reset.
	 */
	public int count, permission;
	
	public static LinearLayout layout,layout2;
	
	public static String aa = null;
	static NetworkInfo nInfo;
	public Context context;
	ConnectivityManager cm;
	LinearLayout layout_ad;
	
	AdView adView;
	AdRequest adRequest;

	public static int ad_height ;
	
	AlertDialog.Builder alert;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // The view must exist before readHighScore, which passes each stored score to
        // square1_view.setHighScore.
        square1_view = new Square1_View(this);

        
        readHighScore();		

		// These window requests must come before setContentView, because Android rejects feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		setContentView(R.layout.main);
		
		alert = new AlertDialog.Builder(this);

		alert.setTitle("縦リス");
		alert.setMessage("アプリを終了します。もう一度プレーする場合はアプリのアイコンをクリックして再起動してください。");

		// AdMobView
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
        layout_ad = findViewById(R.id.AdView);
        layout_ad.addView(adView);

		// リクエストを作成する
		adRequest = new AdRequest.Builder().build();

		// 広告の読み込み
		adView.loadAd(adRequest);
		
		layout2 = findViewById(R.id.linearLayout);
		layout2.addView(square1_view);
		// getActiveNetworkInfo returns null when no network is active; only an exception, not a
		// null result, closes the activity here.
		try{
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			nInfo = cm.getActiveNetworkInfo();
		}catch(Exception e){
			System.out.println("nInfo="+nInfo);
			finish();
		}
	}
	/**
	 * Opens the WebAccess activity; a failure is only printed and the game keeps running.
	 */
	protected void Url(){
		try{		
			Intent intent = new Intent(this.getApplicationContext(),WebAccess.class);
			this.startActivity(intent);

		}catch(Exception e){
			System.out.println("1.ここまできた");
			e.printStackTrace();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause(){
		if (adView != null) {
		    adView.pause();
			try{
			    // pauseTimers and resumeTimers act on every WebView in the process, including the
			    // ad's, so a throwaway instance is enough to reach them; it is destroyed after.
			    WebView webView = new WebView(this);
			    webView.pauseTimers(); 
			    webView.destroy();
			}catch(Exception e){
				
			}
	    }
	    
		super.onPause();
		// Runs after the ad and WebView timers are paused, so leaving mid-game either pauses the
		// game or ends the app.
		Finish0();
	}
	@Override
	protected void onResume(){ 
		if (adView != null) {
			try{
			    WebView webView = new WebView(this);
			    webView.resumeTimers(); 
			    webView.destroy();
			}catch(Exception e){
				
			}
		    adView.resume();
		}
	    super.onResume();
	}
	@Override
	protected void onStop(){
		super.onStop();
		
		// When aa is "home", Finish kills the process and the Finish0 call below is never reached;
		// otherwise the state check runs again, as it did in onPause.
		if(aa=="home"){
			Finish();
		}
		Finish0();
	}
	@Override
	protected void onUserLeaveHint(){
	}
	@Override
	protected void onDestroy(){
		square1_view.End();
		square1_view.End2();
		cleanupView(findViewById(R.id.ViewGroup));
		adView.destroy();
		super.onDestroy();
	}
	/**
	 * Each call adds the OK listener to the shared builder again before showing it; pressing OK
	 * ends the process through Finish.
	 */
	public void Dialog_Ready(){			

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					Finish();
				}
			});
			alert.show();
			
	}
	public void Finish0(){
		// Any init value outside this list, while pause is not 1, ends the app. For example, init
		// "main" with pause 0 only sets key_init to "pause" and pauses the BGM when volume is
		// above 0. Pause 1, or any other listed state, clears key_init.
		if(square1_view.init!="title"
				&& square1_view.init!="show_high_score"
				&& square1_view.init!="begin"
				&& square1_view.init!="begin2"
				&& square1_view.init!="intro"
				&& square1_view.init!="game_over"
				&& square1_view.init!="start0"
				&& square1_view.init!="main"
				&& square1_view.pause!=1){
			Finish();
		}else if(square1_view.init=="main" && square1_view.pause!=1){
			square1_view.key_init="pause";
			if(square1_view.volume>0){
				square1_view.pauseSound_bgm();


			}
		}else if(square1_view.pause==1){
				square1_view.key_init="";
		}else{
			square1_view.key_init="";
		}
	}

	
	/**
	 * Scores are written first because killProcess below ends the process, and nothing after it
	 * runs.
	 */
	public void Finish(){
		writeHighScore();

		// 各ビューに対する参照の削除
		cleanupView(findViewById(R.id.ViewGroup));

		square1_view.End2();
		square1_view.End();
		if(Square1.aa=="home"){
			Square1.this.finish();
		}
		
		try{
			android.os.Process.killProcess(android.os.Process.myPid());
	
		}catch(Exception er){
			er.printStackTrace();
		}

		
	}
	
	/*
	   メモリリーク対策
	   ビューのクリーンアップ
	*/
	public static final void cleanupView(View view){
	    // ImageButton is tested before ImageView because it is a subclass, so the first branch
	    // must catch it. Children are visited depth-first after each view's own drawables and
	    // background are cleared.
	    if(view instanceof ImageButton) {
	        ImageButton ib = (ImageButton) view;
	        ib.setImageDrawable(null);
	    } else if(view instanceof ImageView) {
	        ImageView iv = (ImageView) view;
	        iv.setImageDrawable(null);
	    } else if(view instanceof SeekBar) {
	        SeekBar sb = (SeekBar) view;
	        sb.setProgressDrawable(null);
	        sb.setThumb(null);
	    }
        try{
	        // Exceptions here are ignored so that one view cannot stop the cleanup of the rest of
	        // the tree.
	        view.setBackgroundDrawable(null);
        }catch(Exception e){
        	
        }

	    if(view instanceof ViewGroup){
	          for(int i=0,size=((ViewGroup)view).getChildCount(); i<size; i++){
	              cleanupView(((ViewGroup)view).getChildAt(i));
	        }
	    }
	}
	/**
	 * Each score is stored as a string under the key "text". A missing value yields "", so
	 * parseInt throws and the catch resets that file. On a first launch, file a fails and is set
	 * to "0", then the method runs again: a parses and b fails, and so on. That takes four passes
	 * before all three scores load.
	 */
	public void readHighScore() {			
		try {	
			count=1;
			// SharedPreferencesオブジェクト生成
			pref1 = getSharedPreferences("high_scorea", MODE_PRIVATE);
			// textの値を引数（""はデフォルト値）でgetStringメソッド呼び出し
			hi_score[1]=Integer.parseInt(pref1.getString("text", ""));
			square1_view.setHighScore(count,hi_score[1]);
			
			
			
			// SharedPreferencesオブジェクト生成
			count=2;
			pref2 = getSharedPreferences("high_scoreb", MODE_PRIVATE);
			hi_score[2]=Integer.parseInt(pref2.getString("text", ""));
			square1_view.setHighScore(count,hi_score[2]);

			
			
			// SharedPreferencesオブジェクト生成
			count=3;
			pref3 = getSharedPreferences("high_scorec", MODE_PRIVATE);
			hi_score[3]=Integer.parseInt(pref3.getString("text", ""));
			square1_view.setHighScore(count,hi_score[3]);


		}
		catch  (Exception e)  { 
        	e.printStackTrace();
        	permission=count;
        	System.out.println("PERMISSION="+Integer.toString(permission));
        	// writeHighScore0 calls readHighScore again, so the reread starts from index 1.
        	writeHighScore0();

        }
	}
	/**
	 * pref1 is reused to hold whichever file is being reset.
	 */
	public void writeHighScore0(){	
		try{
      	    if (permission == 1) {
    		    pref1 = getSharedPreferences("high_scorea", MODE_PRIVATE);
      	    }else if (permission == 2) {
    		    pref1 = getSharedPreferences("high_scoreb", MODE_PRIVATE);
      	    }else if (permission == 3) {
    		    pref1 = getSharedPreferences("high_scorec", MODE_PRIVATE);
    	    }

    		// Editorオブジェクト生成
    		Editor editor = pref1.edit();
    		
    		// Editorオブジェクトのメソッドでキーと値を指定し、書き出し
    		editor.putString("text", "0");
    		
    		// Editorオブジェクトのメソッドでコミットしないと書き出されない
    		editor.commit();
			// Each reset fixes only one file, so reading restarts to reach the next missing one.
			readHighScore();
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	public void writeHighScore() {

    	// Leaves count at 4 and copies the view's scores into hi_score before they are saved.
    	for(count=1;count<4;count++){
    		hi_score[count]=square1_view.high_score[count];
    	}

    	// Each commit writes synchronously before the next file is opened. An exception skips any
    	// files not yet written.
    	try {
    		// SharedPreferencesオブジェクト生成
    		pref1 = getSharedPreferences("high_scorea", MODE_PRIVATE);
    		
    		// Editorオブジェクト生成
    		Editor editor = pref1.edit();
    		
    		// Editorオブジェクトのメソッドでキーと値を指定し、書き出し
    		// int型のhi_score[1]を文字列に変換
    		editor.putString("text", Integer.toString(hi_score[1]));
    		
    		// Editorオブジェクトのメソッドでコミットしないと書き出されない
    		editor.commit();
    		
    		// SharedPreferencesオブジェクト生成
    		pref2 = getSharedPreferences("high_scoreb", MODE_PRIVATE);
    		
    		// Editorオブジェクト生成
    		Editor editor2 = pref2.edit();
    		
    		// Editorオブジェクトのメソッドでキーと値を指定し、書き出し
    		// int型のhi_score[2]を文字列に変換
    		editor2.putString("text", Integer.toString(hi_score[2]));
    		
    		// Editorオブジェクトのメソッドでコミットしないと書き出されない
    		editor2.commit();
    		
    		// SharedPreferencesオブジェクト生成
    		pref3 = getSharedPreferences("high_scorec", MODE_PRIVATE);
    		
    		// Editorオブジェクト生成
    		Editor editor3 = pref3.edit();
    		
    		// Editorオブジェクトのメソッドでキーと値を指定し、書き出し
    		// int型のhi_score[3]を文字列に変換
    		editor3.putString("text", Integer.toString(hi_score[3]));
    		
    		// Editorオブジェクトのメソッドでコミットしないと書き出されない
    		editor3.commit();
    		

        }
        catch  (Exception e)  { 
        	e.printStackTrace();
        }
	
		
	}
    //BACK・MENU・SEARCHキーを無視
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is consumed, so the matching key-up events still reach super. Returning
        // true keeps Back from closing the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                	return true;
                case KeyEvent.KEYCODE_MENU:                	
                	return true;
                case KeyEvent.KEYCODE_SEARCH:                	
                	return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    



}
