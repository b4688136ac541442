/*
 * Runs a falling-block puzzle game inside a SurfaceView. The constructor works out layout scale
 * factors from the display size, loads every drawable and sound effect, and fills the
 * four-dimensional shape table. surfaceCreated then starts one game thread, and its run loop calls
 * main_exe over and over. main_exe is a blocking state machine driven by the String fields init
 * and sub_init: it moves from the title and menu screens through a game to its end, and it waits
 * on key_init, which the gesture callbacks on the UI thread fill with one command at a time and
 * the game thread clears once it has acted. Board state lives in two 30x30 arrays, b for occupancy
 * and color_x_y for colour, and Gamen locks the surface and repaints the whole screen from these
 * shared fields on every call. Pause blocks the game thread until a resume or title command
 * arrives, and End2 clears the thread reference so run stops after the current cycle.
 */
package jp.quarotec.kngw.square1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Random;

public class Square1_View extends SurfaceView implements  SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener, MediaPlayer.OnCompletionListener {
	/**
	 * a1 and a2 index the shape table for the falling piece (kind 1 to 7, rotation 1 to 4). block
	 * and houkou hold the kind and rotation that the next main-loop pass will spawn, and
	 * block_next and houkou_next are the preview piece drawn from the bag. c_flug and c_flug_next
	 * are always set to 4, which is both the cell count of every shape and the size of its grid.
	 */
	public int a1,a2,abs,back_image_count,block,block_next,c_flug,c_flug_next,color,color_next,count,cursor_y,d_score,dk,dx8,dy8;
	public int event,event_count,event_kaisuu,event_rand;
	public float distance_x,distance_y,f_l,fling_x1,fling_x2,fling_y1,fling_y2;
	public int flug1,flug_button,flug_cursor,flug_cursor2,flug_eve,flug_game_over,flug_left,flug_left2,flug_right,flug_right2;
	public int flug_rotate_1,flug_rotate_plus,flug_sub,flug_up,flug_up2,flug_up_move;
	public int game_mode,gx,gy,hold,hold_a1,hold_a2,hold_color,hold_y0,houkou,houkou_next;
	public int i2,i3,i4,i_gamen,ii,is,j2,j3,j4,j_gamen,jj,k_gamen,kk;
	public String init_temp;
	/**
	 * keika0 is a millisecond timestamp, and keika is the whole seconds elapsed since it,
	 * recomputed on each movement pass. keika_jikan freezes keika when a time trial is cleared, so
	 * the result screen and the bonus both use one fixed value.
	 */
	public long keika,keika0,keika_jikan;
	public volatile String key_init;
	public int level,level_counter,line,line_counter,m,min_high,n,pause,q,score;
	public float move_x_ch;
	public float scroll_x1,scroll_x2,scroll_y1,scroll_y2;
	public int soft_flug,speed;
	public float string_height,string_length1,string_length2;
	public String sub_init;
	public int sub_timer,sum,sum_block,time_count,timer,touch_flug;
	public float touch_x,touch_y,velocity_x,velocity_y;
	/**
	 * xx and yy place the falling piece on the board. A cell at grid offset (x, y) sits at column
	 * xx+x and row yy+y-y0, where y0 is the topmost occupied row of the shape, so yy names the
	 * board row of the piece's top. xo collects full row numbers for a line clear, and y_sub is
	 * the value of yy at which the ghost lands.
	 */
	public int x1_temp,x_plus_max,x_plus_min,xs,xx,xx_temp,y0,y_sub,yd,yy,yy0;

	Square1 square1=new Square1();
	Activity activity=null;

	public Drawable back1_image=null;
	public Drawable player_back_image=null;
	public Drawable keep_image=null;
	public Drawable next_image=null;
	public Drawable keep_button_image=null;
	public Drawable sub_image=null;
	public Drawable pause_button_image=null;
	public Drawable saikai_button_image=null;
	public Drawable goto_title_button_image=null;
	public Drawable end_button_image=null;
	public Drawable ghost_on_image=null;
	public Drawable ghost_off_image=null;
	public Drawable sound_on_image=null;
	public Drawable sound_off_image=null;
	public Drawable start_button_image=null;
	public Drawable web_button_image=null;
	public Drawable title_image=null;
	public Drawable game_over_normal_image=null;
	public Drawable cleared_image=null;
	public Drawable game_over_block_image=null;
	public Drawable show_high_score_button_image=null;
	public Drawable intro_button_image=null;
	public Drawable normal_mode_high_score_reset_button_image=null;
	public Drawable event_mode_high_score_reset_button_image=null;
	public Drawable time_trial_high_score_reset_button_image=null;
	public Drawable normal_mode_start_button_image=null;
	public Drawable event_mode_start_button_image=null;
	public Drawable time_trial_start_button_image=null;
	public Drawable event1_image=null;
	public Drawable event2_image=null;
	public Drawable block_erase_image=null;
	public Drawable block_delete_event_image=null;
	/**
	 * Indexed by colour value 1 to 7. That value equals the piece kind because the main loop sets
	 * color from block. Slot 0 stays null, so a colour of 0 must never reach these arrays.
	 */
	public Drawable block_big_image[]=new Drawable[8];
	public Drawable block_middle_image[]=new Drawable[8];

	/**
	 * count_rand is the bag slot the next preview is read from. It runs 1 to 8, where 8 means all
	 * seven slots are used, and a hold swap can briefly set it to -10.
	 */
	public int count_rand=1,count_rand2=0,counter_score=0,flug_dx=0,flug_dy=0,flug_volume=0;
	/**
	 * Button rectangles are kept in 480 by 854 layout units and scaled by dx, dy and the dp offset
	 * when drawn or hit-tested. The three bottom buttons are 120 by 80 units on one row at y 770,
	 * which equals touch_limit, so board gestures are accepted only above that row.
	 */
	public int button1_x=0,button1_y=770,button2_x=357,button2_y=770,button3_x=178,button3_y=770;
	public int button_title_start_x=120,button_title_start_y=296;
	public int button_title_show_hi_score_x=120,button_title_show_hi_score_y=406;
	public int button_title_intro_x=120,button_title_intro_y=516;
	public int button_title_web_x=120,button_title_web_y=626;
	public int button_normal_mode_high_score_reset_x=120,button_normal_mode_high_score_reset_y=210;
	public int button_event_mode_high_score_reset_x=120,button_event_mode_high_score_reset_y=430;
	public int button_time_trial_high_score_reset_x=120,button_time_trial_high_score_reset_y=650;
	public int button_normal_mode_start_x=40,button_normal_mode_start_y=30;
	public int button_event_mode_start_x=40,button_event_mode_start_y=210;
	public int button_time_trial_start_x=40,button_time_trial_start_y=495;
	/**
	 * Top-left corner of the hold preview box, which is drawn 124 by 168 units; held cells are
	 * placed 2 units inside it.
	 */
	public int keep_waku_x=350,keep_waku_y=582;
	/**
	 * sub_timer_limit is the number of movement passes a resting piece waits before it locks.
	 * time_se is the sleep in milliseconds that lets a sound effect play before it is stopped.
	 * ad_height is the band, in density units, that the constructor takes off the display height.
	 */
	public int move_timer=0,read_flug2=0,sub_score=0,sub_timer_limit=30,time_interval=0,time_se=200,ad_height=50;
	/**
	 * dp starts as a density factor and the constructor turns it into a pixel offset.
	 * fling_velocity splits downward flings in pixels per second: faster ones hard-drop and slower
	 * ones move one row.
	 */
	public float dp=0f,touch_limit=770f,fling_velocity=1000f;
	public long button_time_count=0L,button_time_count_const=20L;
	/**
	 * Bag of upcoming pieces in slots 1 to 7. Each refill leaves the seven slots holding the seven
	 * kinds once each, with a random rotation stored beside each kind.
	 */
	public int block_rand[]=new int[10],houkou_rand[]=new int[10];
	/**
	 * x and y hold the falling piece's four cell offsets within its 4x4 grid. The _hold, _next,
	 * _plus and _1 arrays hold the same for the held piece, the preview, the next rotation and
	 * rotation 1.
	 */
	public int x[]=new int[10],x_hold[]=new int[10],xo[]=new int[30],y_hold[]=new int[10];
	public int x_plus[]=new int[10],x_plus_sub[]=new int[10],x_next[]=new int[10],x_1[]=new int[10];
	public int y[]=new int[10],y_plus[]=new int[10],y_next[]=new int[10],y_1[]=new int[10];
	/**
	 * game_mode values 1 (normal), 2 (event) and 3 (time trial) select slots 1 to 3 here.
	 */
	public int high_score[]=new int[4];
	/**
	 * Scratch list of five distinct columns, used per row when the time trial lays out its gray
	 * blocks.
	 */
	public int cc[]=new int[15];
	/**
	 * Colour index for each board cell, in the same [column][row] layout as b: 0 empty, 1 to 7
	 * piece colours, 8 a time-trial gray block. Wall cells keep 0, so they are never painted.
	 */
	public int color_x_y[][]=new int[30][30];
	public String init="begin";
	public String sub_init2="ok";
	public String th_state="start";
	public Paint.FontMetrics fm=null;

	Thread th=null;
	Paint paint=new Paint();
	Canvas canvas;
	Random rand=new Random();

	//ブロック形
	public int a[][][][]=new int[10][10][10][10];
	//盤面
	public int b[][]=new int[30][30];

	public float disp_width;
	public float disp_height;
	public MediaPlayer bgm_player;
	/**
	 * dx and dy scale layout units to pixels, horizontally and vertically. move_y_ch and
	 * d_distance_x are scroll thresholds in pixels.
	 */
	public float move_y_ch,d_distance_x,dx,dy;
	public GestureDetector gestureDetector;
	public SurfaceHolder holder;
	public SoundPool mSoundPool;
	public int delete_sound,end_sound,put_sound,increase_sound;
	/**
	 * guide toggles the landing ghost (1 on, 0 off), and volume is either 0 (sound off) or 100. i,
	 * j, k and l are fields, not locals, and the constructor, main_exe and Gamen all use them. l
	 * also carries the removed row from the remove-line event to Gamen.
	 */
	public int i,guide,volume,j,k,l;

//Start
    public Square1_View(Context context) {
        super(context);

		// The size comes from the default display, not from this view's measured bounds, and every
		// later layout value is derived from these two numbers.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		disp_width=disp.getWidth();
		disp_height=disp.getHeight();
		bgm_player=null;

	    // Heights below 360 match no branch. dp then stays 0, and move_y_ch, d_distance_x and
	    // the offset are all 0. Heights above 1280 get 3.
	    if(disp_height<=960&&disp_height>640){dp=1.5f;}
	    else if(disp_height<=640&&disp_height>=360){dp=1f;}
	    else if(disp_height<=1280&&disp_height>960){dp=2f;}
	    else if(disp_height>1280){dp=3f;}

	    // Both thresholds follow the density factor. With factor 1.5, a vertical scroll step must
	    // exceed 4.95 pixels to count as a down move, and onFling accepts a fling only while the
	    // horizontal scroll distance stays under 7.5 pixels.
	    move_y_ch=3.3f*dp;
	    d_distance_x=5f*dp;

		// Horizontal factor from the 480-unit layout width; a display 720 pixels wide gives 1.5.
		dx=disp_width/480f;
		// The usable height drops by the ad banner's 50 units of density (ad_height). Then dy drops
		// another 50 before scaling to the 854-unit layout. Example: height 800 gives factor 1.5,
		// disp_height 800-75=725, dy=(725-75)/854≈0.761, dp=75.
		disp_height=disp_height-ad_height*dp;
		dy=(disp_height-50f*dp)/854f;
        // From here on dp is no longer a factor but a pixel offset. Gamen and onTouchEvent add it
        // to every layout y coordinate, which moves the whole 854-unit layout down by that band.
        dp=dp*50f;

        paint.setAntiAlias(true);

        gestureDetector = new GestureDetector(context, this);

        holder = getHolder();
        holder.addCallback(this);
        holder.setFixedSize((int)disp_width,(int)disp_height);

        setFocusable(true);
        requestFocus();

		// Every later ((Square1) activity) cast assumes the view was built with a Square1 activity
		// as its context; any other context makes those casts throw.
		activity =(Activity)getContext();
		End();
		System.gc();

		//画像読み込み
		if(back1_image==null){back1_image=getResources().getDrawable(R.drawable.back1);}
		if(pause_button_image==null){pause_button_image=getResources().getDrawable(R.drawable.button_release_pause_j);}
		if(saikai_button_image==null){saikai_button_image=getResources().getDrawable(R.drawable.button_release_saikai_j);}
		if(goto_title_button_image==null){goto_title_button_image=getResources().getDrawable(R.drawable.button_release_title_j);}
		if(end_button_image==null){end_button_image=getResources().getDrawable(R.drawable.button_release_end_j);}
		if(player_back_image==null){player_back_image=getResources().getDrawable(R.drawable.player_back);}
		if(keep_image==null){keep_image=getResources().getDrawable(R.drawable.keep);}
		if(next_image==null){next_image=getResources().getDrawable(R.drawable.next);}
		if(keep_button_image==null){keep_button_image=getResources().getDrawable(R.drawable.button_release_keep);}
		if(sub_image==null){sub_image=getResources().getDrawable(R.drawable.sub);}
		if(event1_image==null){event1_image=getResources().getDrawable(R.drawable.event1);}
		if(event2_image==null){event2_image=getResources().getDrawable(R.drawable.event2);}
		if(ghost_on_image==null){ghost_on_image=getResources().getDrawable(R.drawable.button_release_ghost_on);}
		if(ghost_off_image==null){ghost_off_image=getResources().getDrawable(R.drawable.button_release_ghost_off);}
		if(sound_on_image==null){sound_on_image=getResources().getDrawable(R.drawable.button_release_sound_on);}
		if(sound_off_image==null){sound_off_image=getResources().getDrawable(R.drawable.button_release_sound_off);}
		if(start_button_image==null){start_button_image=getResources().getDrawable(R.drawable.button_release2_title_start);}
        if(title_image==null){title_image=getResources().getDrawable(R.drawable.title_tate1);}
        if(game_over_normal_image==null){game_over_normal_image=getResources().getDrawable(R.drawable.game_over_normal);}
        if(show_high_score_button_image==null){show_high_score_button_image=getResources().getDrawable(R.drawable.button_release2_show_hi_score);}
        if(intro_button_image==null){intro_button_image=getResources().getDrawable(R.drawable.button_release2_intro);}
        if(game_over_block_image==null){game_over_block_image=getResources().getDrawable(R.drawable.block_big_10);}
        if(normal_mode_high_score_reset_button_image==null){normal_mode_high_score_reset_button_image=getResources().getDrawable(R.drawable.button_release2_normal_hi_score_reset);}
        if(event_mode_high_score_reset_button_image==null){event_mode_high_score_reset_button_image=getResources().getDrawable(R.drawable.button_release2_event_hi_score_reset);}
        if(normal_mode_start_button_image==null){normal_mode_start_button_image=getResources().getDrawable(R.drawable.button_release2_normal_mode_start);}
        if(event_mode_start_button_image==null){event_mode_start_button_image=getResources().getDrawable(R.drawable.button_release2_event_mode_start);}
        if(web_button_image==null){web_button_image=getResources().getDrawable(R.drawable.button_release2_web);}
        // Block images 1 to 7 match colour values 1 to 7. block_big8 becomes the erase tile shown
        // behind clearing rows, block_big9 the tile of the remove-line event, and block_big_10 the
        // gray tile for time-trial blocks and game over.
        if(block_big_image[1]==null){block_big_image[1]=getResources().getDrawable(R.drawable.block_big1);}
        if(block_big_image[2]==null){block_big_image[2]=getResources().getDrawable(R.drawable.block_big2);}
        if(block_big_image[3]==null){block_big_image[3]=getResources().getDrawable(R.drawable.block_big3);}
        if(block_big_image[4]==null){block_big_image[4]=getResources().getDrawable(R.drawable.block_big4);}
        if(block_big_image[5]==null){block_big_image[5]=getResources().getDrawable(R.drawable.block_big5);}
        if(block_big_image[6]==null){block_big_image[6]=getResources().getDrawable(R.drawable.block_big6);}
        if(block_big_image[7]==null){block_big_image[7]=getResources().getDrawable(R.drawable.block_big7);}
        if(block_erase_image==null){block_erase_image=getResources().getDrawable(R.drawable.block_big8);}
        if(block_delete_event_image==null){block_delete_event_image=getResources().getDrawable(R.drawable.block_big9);}
        if(time_trial_start_button_image==null){time_trial_start_button_image=getResources().getDrawable(R.drawable.button_release2_time_trial_start);}
        if(time_trial_high_score_reset_button_image==null){time_trial_high_score_reset_button_image=getResources().getDrawable(R.drawable.button_release2_time_hi_score_reset);}
        if(cleared_image==null){cleared_image=getResources().getDrawable(R.drawable.cleared);}
        if(block_middle_image[1]==null){block_middle_image[1]=getResources().getDrawable(R.drawable.block_middle1);}
        if(block_middle_image[2]==null){block_middle_image[2]=getResources().getDrawable(R.drawable.block_middle2);}
        if(block_middle_image[3]==null){block_middle_image[3]=getResources().getDrawable(R.drawable.block_middle3);}
        if(block_middle_image[4]==null){block_middle_image[4]=getResources().getDrawable(R.drawable.block_middle4);}
        if(block_middle_image[5]==null){block_middle_image[5]=getResources().getDrawable(R.drawable.block_middle5);}
        if(block_middle_image[6]==null){block_middle_image[6]=getResources().getDrawable(R.drawable.block_middle6);}
        if(block_middle_image[7]==null){block_middle_image[7]=getResources().getDrawable(R.drawable.block_middle7);}

        //SE設定
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Each load call returns a sample ID that play and stop use later. SoundPool loads
        // asynchronously, so a play issued before loading ends stays silent.
        delete_sound = mSoundPool.load(getContext(), R.raw.delete_tate1, 1);
        end_sound = mSoundPool.load(getContext(), R.raw.end_tate1, 1);
        put_sound = mSoundPool.load(getContext(), R.raw.put_tate1, 1);
        increase_sound=mSoundPool.load(getContext(), R.raw.warning_tate1, 1);

      //ブロック形
        for (i = 0; i < 10; i++) {
                for (j = 0; j < 10; j++) {
                        for (k = 0; k < 10; k++) {
                                for (l = 0; l < 10; l++) {
                                        a[i][j][k][l] = 0;
                                }
                        }
                }
        }
        for (i = 0; i < 10; i++) {
                block_rand[i] = 0;
        }

        // The shape table is laid out as a[kind][rotation][column][row], with each entry 1 where
        // the 4x4 grid is filled, and every rotation below sets exactly four cells. Kind 1 is a
        // four-cell bar: rotations 1 and 3 fill column 2 (vertical), and rotations 2 and 4 fill
        // row 2 (horizontal).
        a[1][1][2][0] = 1;
        a[1][1][2][1] = 1;
        a[1][1][2][2] = 1;
        a[1][1][2][3] = 1;
        a[1][2][0][2] = 1;
        a[1][2][1][2] = 1;
        a[1][2][2][2] = 1;
        a[1][2][3][2] = 1;
        a[1][3][2][0] = 1;
        a[1][3][2][1] = 1;
        a[1][3][2][2] = 1;
        a[1][3][2][3] = 1;
        a[1][4][0][2] = 1;
        a[1][4][1][2] = 1;
        a[1][4][2][2] = 1;
        a[1][4][3][2] = 1;

        // Kind 2 repeats itself: rotation 3 equals rotation 1 and rotation 4 equals rotation 2, so
        // it has only two distinct orientations.
        a[2][1][1][1] = 1;
        a[2][1][1][2] = 1;
        a[2][1][2][2] = 1;
        a[2][1][2][3] = 1;
        a[2][2][2][1] = 1;
        a[2][2][3][1] = 1;
        a[2][2][1][2] = 1;
        a[2][2][2][2] = 1;
        a[2][3][1][1] = 1;
        a[2][3][1][2] = 1;
        a[2][3][2][2] = 1;
        a[2][3][2][3] = 1;
        a[2][4][2][1] = 1;
        a[2][4][3][1] = 1;
        a[2][4][1][2] = 1;
        a[2][4][2][2] = 1;

        // Kinds 3, 5 and 6 have four distinct rotations each.
        a[3][1][1][1] = 1;
        a[3][1][2][1] = 1;
        a[3][1][3][1] = 1;
        a[3][1][2][2] = 1;
        a[3][2][2][1] = 1;
        a[3][2][1][2] = 1;
        a[3][2][2][2] = 1;
        a[3][2][2][3] = 1;
        a[3][3][2][1] = 1;
        a[3][3][1][2] = 1;
        a[3][3][2][2] = 1;
        a[3][3][3][2] = 1;
        a[3][4][1][1] = 1;
        a[3][4][1][2] = 1;
        a[3][4][2][2] = 1;
        a[3][4][1][3] = 1;

        // Like kind 2, kind 4 has rotation 3 equal to rotation 1 and rotation 4 equal to rotation
        // 2.
        a[4][1][2][1] = 1;
        a[4][1][1][2] = 1;
        a[4][1][2][2] = 1;
        a[4][1][1][3] = 1;
        a[4][2][1][1] = 1;
        a[4][2][2][1] = 1;
        a[4][2][2][2] = 1;
        a[4][2][3][2] = 1;
        a[4][3][2][1] = 1;
        a[4][3][1][2] = 1;
        a[4][3][2][2] = 1;
        a[4][3][1][3] = 1;
        a[4][4][1][1] = 1;
        a[4][4][2][1] = 1;
        a[4][4][2][2] = 1;
        a[4][4][3][2] = 1;

        a[5][1][1][1] = 1;
        a[5][1][2][1] = 1;
        a[5][1][3][1] = 1;
        a[5][1][1][2] = 1;
        a[5][2][1][1] = 1;
        a[5][2][2][1] = 1;
        a[5][2][2][2] = 1;
        a[5][2][2][3] = 1;
        a[5][3][3][1] = 1;
        a[5][3][1][2] = 1;
        a[5][3][2][2] = 1;
        a[5][3][3][2] = 1;
        a[5][4][1][1] = 1;
        a[5][4][1][2] = 1;
        a[5][4][1][3] = 1;
        a[5][4][2][3] = 1;

        a[6][1][1][1] = 1;
        a[6][1][2][1] = 1;
        a[6][1][3][1] = 1;
        a[6][1][3][2] = 1;
        a[6][2][2][1] = 1;
        a[6][2][1][3] = 1;
        a[6][2][2][2] = 1;
        a[6][2][2][3] = 1;
        a[6][3][1][1] = 1;
        a[6][3][1][2] = 1;
        a[6][3][2][2] = 1;
        a[6][3][3][2] = 1;
        a[6][4][1][1] = 1;
        a[6][4][2][1] = 1;
        a[6][4][1][2] = 1;
        a[6][4][1][3] = 1;
        //四角
        a[7][1][1][1] = 1;
        // All four rotations of kind 7 fill the same 2x2 block, so rotating it changes nothing on
        // the board.
        a[7][1][2][1] = 1;
        a[7][1][1][2] = 1;
        a[7][1][2][2] = 1;
        a[7][2][1][1] = 1;
        a[7][2][2][1] = 1;
        a[7][2][1][2] = 1;
        a[7][2][2][2] = 1;
        a[7][3][1][1] = 1;
        a[7][3][2][1] = 1;
        a[7][3][1][2] = 1;
        a[7][3][2][2] = 1;
        a[7][4][1][1] = 1;
        a[7][4][2][1] = 1;
        a[7][4][1][2] = 1;
        a[7][4][2][2] = 1;

		// The ghost starts on and sound starts off; the title-screen buttons toggle both.
		guide=1;

		volume=0;
      }

        /**
         * Stores a saved best score in the slot for one game mode. mode must be 0 to 3 or the
         * array index throws.
         */
        public void setHighScore(int mode, int best_score) {
                high_score[mode] = best_score;
        }


//スレッド
  @Override
  public void run() {
          // Paints the waiting screen while init is still begin, before any menu state exists.
          Gamen();
          k=10;
          // Each pass runs one full cycle of main_exe, from the title screen until it returns. th
          // is tested only between cycles, so clearing it in End2 stops the thread once the
          // current cycle returns.
          while(th!=null){
          if(Square1.nInfo!=null && Square1.nInfo.isConnected()){Gamen();}
          // begin1 makes Gamen paint plain black before main_exe switches to the title.
          init="begin1";
          Gamen();
          init="begin1";
          main_exe();
          }
  }

	//ゲーム
  public void main_exe(){

	  	// key_init is cleared here and again after the 500 ms wait and redraw. A tap made while
	  	// the title was appearing is therefore dropped instead of acting on the title screen.
	  	key_init="";
	  	init="title";sub_init="title";flug_button=0;
		try {Thread.sleep(500);} catch (Exception e) {}
		Gamen();
		key_init="";
      // Every state in this method is a String compared with == and !=. That compares identity, so
      // init, sub_init and key_init must only ever be assigned these literals; a built or copied
      // string with the same text would never match. Each wait loop exits only when a touch
      // handler writes key_init, which is volatile so that every pass reads the latest write.
      while(init=="title"){
	  	  // The gesture handlers write a new command only while key_init is empty (onFling may
	  	  // also replace a pending down). Every branch that acts on a command must therefore reset
	  	  // key_init, or no further input is accepted.
	  	  if(key_init=="ghost_change"){
	  		  if(guide==0){guide=1;}
	  		  else if(guide==1){guide=0;}
	  		  Gamen();key_init="";
	  	  }
	  	  // volume is only ever 0 or 100 in this code; any positive value counts as on.
	  	  if(key_init=="volume_change"){
	  		  if(volume>0){volume=0;}
	  		  else{volume=100;}
	  		  Gamen();key_init="";
	  	  }
	  	  // flug_button 3 switches the tap handlers to the menu-screen mapping. Leaving with break
	  	  // lets the loops below, which run one after another, pick up the new init: only the loop
	  	  // whose test matches runs and the rest are skipped.
	  	  if (key_init == "start") {
	  		  key_init = "";sub_init = "start0";init = "start0";flug_button=3;
	  		  Gamen();
	  		  try {Thread.sleep(100);}catch(Exception e){}
	  		  break;
	  	  }
	  	  else if (key_init == "show_high_score") {
	  		  key_init = "";sub_init = "show_high_score";init = "show_high_score";flug_button=3;
	  		  Gamen();
	  		  try {Thread.sleep(100);}catch(Exception e){}
	  		  break;
	  	  }
	  	  else if (key_init == "intro") {
	  		  key_init = "";sub_init = "intro";init = "intro";flug_button=3;
	  		  Gamen();
			  try {Thread.sleep(100);}catch(Exception e){}
	  		  break;
	  	  }
	  	  else if (key_init == "web") {
	  		  // There is no break here. init is now web, so the while test fails and the message
	  		  // screen stays up for three seconds before the activity's Url method is called. No
	  		  // later block matches web, so main_exe returns and run starts the title again.
	  		  key_init = "";sub_init = "web";init = "web";
	  		  Gamen();
			  try {Thread.sleep(3000);}catch(Exception e){}
			  ((Square1) activity).Url();
	  	  }
      }

      // Each reset button zeroes one mode's slot of high_score, passes the change to the
      // activity's writeHighScore and redraws. key_init is cleared so another button can be
      // pressed.
      while(init=="show_high_score"){
    	  // goto_title sets init to none, which matches none of the later loops or blocks.
    	  // main_exe therefore returns, and run redraws the title on its next pass.
    	  if (key_init == "goto_title") {init = "none";sub_init = "none";flug_button=0;break;}
    	  else if (key_init == "end") {((Square1) activity).Finish();}
    	  else if (key_init == "normal_mode_high_score_reset"){high_score[1]=0;((Square1) activity).writeHighScore();Gamen();key_init="";}
    	  else if (key_init == "event_mode_high_score_reset"){high_score[2]=0;((Square1) activity).writeHighScore();Gamen();key_init="";}
    	  else if (key_init == "time_trial_high_score_reset"){high_score[3]=0;((Square1) activity).writeHighScore();Gamen();key_init="";}
      }

      // The how-to screen only waits for the back or end button.
      while(init=="intro"){
    	  if (key_init == "goto_title") {init = "none";sub_init = "none";flug_button=0;break;}
    	  else if (key_init == "end") {((Square1) activity).Finish();}
      }

      // game_mode 1, 2 or 3 becomes the index into high_score and selects the time-trial setup or
      // the event path. flug_button 1 gives the in-game tap mapping.
      while(init=="start0"){
    	  if (key_init == "goto_title") {init = "none";sub_init = "none";flug_button=0;break;}
    	  else if (key_init == "end") {((Square1) activity).Finish();}
    	  else if(key_init=="normal_mode_start0"){init="start";sub_init="start";flug_button=1;key_init="";game_mode=1;break;}
    	  else if(key_init=="event_mode_start0"){init="start";sub_init="start";flug_button=1;key_init="";game_mode=2;break;}
    	  else if(key_init=="time_trial_start0"){init="start";sub_init="start";flug_button=1;key_init="";game_mode=3;break;}
      }

      //開始
      if (init == "start") {
    	  // A player is created only when none exists, so a player kept from an earlier game is
    	  // reused.
    	  if (bgm_player == null) {
				try {
					stopSound_bgm();
					bgm_player = MediaPlayer.create(getContext(),R.raw.bgm_tate1);
				} catch (Exception e) {	}
	  	  }
	  	  Gamen();
		  if (volume > 0) {startSound_bgm();}
		  // The board is b[column][row]: columns 1 to 10 and rows 1 to 20 are the playfield, with
		  // row 1 at the top. Cell values are 0 empty, 1 a cell of the falling piece, and 2
		  // settled or wall; column 1 can also hold -1 to mark a row for removal.
		  for(i=0;i<30;i++){for(j=0;j<30;j++){  b[i][j]=0;   color_x_y[i][j]=0;   }}
		  // Rows 0 and 21 and columns 0 and 11 become solid walls. Every neighbour test one step
		  // outside the playfield therefore hits a 2 and never leaves the array.
		  for(i=0;i<=11;i++){ b[i][0]=2;b[i][21]=2;}
		  for(i=0;i<=21;i++){ b[0][i]=2;b[11][i]=2;}

          block=-1;
          houkou=-1;

          // nextInt()>>>1 drops the sign bit, so the modulo gives 0 to 6 and the kind 1 to 7, and
          // the loop body runs once. Rotation follows the same pattern with 4.
          while (block < 1 || block > 8) {
                  block = (((rand.nextInt() >>> 1) % 7) + 1);
          }
          while (houkou < 1 || houkou > 4) {
                  houkou = (((rand.nextInt() >>> 1) % 4) + 1);
          }
          // The bar always starts in rotation 2, which is horizontal.
          if(block==1){houkou=2;}

		  for(i=0;i<=11;i++){
			  for(j=0;j<=21;j++){
				  if(b[i][j]==2){color_x_y[i][j]=0;}
			  }
		  }

	      try {Thread.sleep(80);} catch (Exception e) {}
	      init = "main";
	      sub_init = "move";
	      // speed is the number of movement passes between gravity steps, 45 at level 1. It also
	      // enters the line score as 45-speed.
	      level = 1;      level_counter = 0;      line = 0;      line_counter = 0;     count_rand=1;
	      score = 0;      sub_score = 0;     sub_timer=0;        keika_jikan=0;        keika=0;        timer = 0;         speed = 45;        back_image_count = 0;
	      hold = 0;         hold_a1 = 0;         hold_a2 = 0;         hold_color = 0;        hold_y0=0;
	      flug_sub = 0;         flug_button = 1;         y_sub = 0;
	      pause = 0;        event_count=0;   flug_game_over=0;
	      // Placements until the next event in event mode: 10 to 35.
	      event_kaisuu = ((rand.nextInt() >>> 1) % 26) + 10;
          for (i = 0; i < 10; i++) {
                  x_next[i] = 0;
                  y_next[i] = 0;
                  x_hold[i] = 0;
                  y_hold[i] = 0;
          }

          //タイムトライアルの場合、灰色ブロック配置
          if(game_mode==3){
        	  // In the time trial, rows 11 to 20 each get five gray blocks (settled value 2,
        	  // colour 8) in five distinct random columns, 50 in all.
        	  for(i=11;i<=20;i++){
        		  for(j=1;j<=5;j++){
                      cc[j] = ((rand.nextInt() >>> 1) % 10) + 1;
            		  if(j>1){for(k=1;k<j;k++){
        				  // A duplicate column steps j back, so the loop's j++ redraws the same
        				  // slot. For example, cc[1]=4 followed by cc[2]=4 sets j to 1, and the
        				  // next draw fills cc[2] again.
        				  if(cc[j]==cc[k]){j=j-1;}
        			  }}
        		  }
        		  for(j=1;j<=5;j++){
     				 b[cc[j]][i]=2;   color_x_y[cc[j]][i]=8;       cc[j]=0;
        		  }
        	  }
           }

		  // The time-trial clock starts here, after setup.
		  keika0 = System.currentTimeMillis();
      }

      //メイン
      while(init=="main"){
    	    // color always equals the kind, which is why colour values double as kind numbers in
    	    // the image arrays. The horizontal scroll threshold is 8 pixels times the density
    	    // factor, halved when speed is 0 or below; with factor 1.5 that is 12 or 6 pixels.
    	    color=block;key_init="";	if(speed<=0){move_x_ch=dp/50f*4f;}else{move_x_ch=dp/50f*8f;}
			//ブロック情報設定
        	  block_next = -1;
        	  houkou_next = -1;
				// The bag is refilled only when count_rand is back at 1. The nested loop redraws
				// each slot until it differs from every earlier slot, so slots 1 to 7 end up as a
				// permutation of the seven kinds.
				if (count_rand == 1) {
					i = 1;
					while (i <= 7) {
						// Slot 1 is redrawn while empty or equal to the piece now falling, so
						// no piece follows itself across a bag boundary. Nonzero slots from the
						// previous fill are otherwise kept.
						while (i == 1 && (block_rand[i] == block||block_rand[i]==0)) {
							block_rand[i] = (((rand.nextInt() >>> 1) % 7) + 1);houkou_rand[i] = (((rand.nextInt() >>> 1) % 4) + 1);
						}

						if (i > 1) {
							if (block_rand[i] == 0) {
								block_rand[i] = (((rand.nextInt() >>> 1) % 7) + 1);	houkou_rand[i] = (((rand.nextInt() >>> 1) % 4) + 1);
							}
							k = 1;
							while (k < i) {
								// 重複したら引き直して最初から比較し直す
								if (block_rand[i] == block_rand[k]) {
									block_rand[i] = (((rand.nextInt() >>> 1) % 7) + 1);	houkou_rand[i] = (((rand.nextInt() >>> 1) % 4) + 1);	k = 1;
									continue;
								}
								k++;
							}
						}
						i++;
					}
				}
				// -10 comes from a hold swap taken when count_rand was 2. It skips the refill
				// above and rereads slot 1, so the preview piece stays the same.
				if(count_rand<0){count_rand=1;}
				// Slot count_rand is read and the index advances. When it reaches 8, the put step
				// resets it to 1 and zeroes the bag, so the next pass refills it.
				block_next=block_rand[count_rand];
				houkou_next=houkou_rand[count_rand];
				if(block_next==1){houkou_next=2;}
				if(hold==6){hold=3;}
				count_rand++;
				color_next=block_next;

				// Every shape has four cells inside a 4x4 grid, so 4 serves both as the grid size
				// in the scans and as the cell count in the per-cell loops.
				if(block==7){c_flug=4;}else{c_flug=4;}

				if(block_next==7){c_flug_next=4;}
				else{c_flug_next=4;}

				// Preview cells are collected row by row into x_next and y_next for Gamen's
				// next-piece box.
				k = 0;
				for (i = 0; i < c_flug_next; i++) {
					for (j = 0; j < c_flug_next; j++) {
						if (a[block_next][houkou_next][j][i] == 1) {
							x_next[k] = j;
							y_next[k] = i;
							k++;
						}
					}
				}

				// The new piece enters with its grid at column 4, so its cells fall within columns
				// 4 to 7, and yy 1 puts its top row on row 1.
				sub_init = "move";	key_init = "";	flug1 = 0;	xx = 4;	yy = 1;	a1 = block;	a2 = houkou;	touch_flug=0;
				k = 0;
				for (i = 0; i < c_flug; i++) {
					for (j = 0; j < c_flug; j++) {
						if (a[a1][a2][j][i] == 1) {
							x[k] = j;
							y[k] = i;
							k++;
						}
					}
				}

				// y0 becomes the row of the first filled cell in row-major order, which is the
				// shape's top row. Kind 3 in rotation 1 has top row 1, so with yy 1 its cells land
				// on rows 1 and 2. The horizontal bar has y0 2 and lands on row 1.
				k = 0;
				for (i = 0; i < c_flug; i++) {
					for (j = 0; j < c_flug; j++) {
						if (a[a1][a2][j][i] == 1) {
							if (k == 0) {
								y0 = i;
							}
							k++;
						}
					}
				}

				// The game is over when any spawn cell is already solid. flug_game_over 1 selects
				// the normal game-over picture, and the guard keeps the flag from being set twice.
				for (k = 0; k < c_flug; k++) {
					if (flug_game_over == 0
							&& b[xx + x[k]][yy + y[k] - y0] == 2
							&& sub_init != "game_over") {
						sub_init = "game_over";
						init = "game_over";
						flug_game_over = 1;
					}
				}

				// A time trial ends as a clear as soon as no gray block (value 2, colour 8)
				// remains. This is checked once per new piece, after any line clear.
				// flug_game_over 2 selects the cleared picture.
				if (game_mode == 3) {
					sum_block = 0;
					for (i = 1; i <= 10; i++) {
						for (j = 1; j <= 20; j++) {
							if (b[i][j] == 2 && color_x_y[i][j] == 8) {sum_block++;	}
						}
					}
					if (sum_block == 0) {
						sub_init = "game_over";
						init = "game_over";
						flug_game_over = 2;
						keika_jikan = keika;
						// A clear in under 1000 seconds adds (1000-seconds)*1000 points, so a
						// 125-second clear adds 875*1000 = 875000.
						if(keika_jikan<1000){
							score += (int) (1000L - keika_jikan) * 1000;
							if (score > high_score[3]) {
								sub_score = 1;
								high_score[3] = score;
							}
						}
					}
				}

              // Each pass of the movement loop below is one tick with no sleep of its own. A tick
              // lasts about as long as one Gamen redraw, so the gravity and lock counters measure
              // ticks, not time.
              if(init!="game_over"){
              flug_up2=0; flug_left2=0; flug_right2=0;
              //block動作
              while(sub_init=="move"){
                      if(sub_init2!="ok"){continue;}
					  keika = (long) ((System.currentTimeMillis() - keika0) / 1000f);
				  	  flug_up=0;flug_left=0;flug_right=0;
					  flug_up_move=0;
                      flug_rotate_plus=0;
                      flug_rotate_1=0;

                      // Pause blocks this thread until a resume or title tap. Afterwards keika0 is
                      // moved forward by the paused time, so keika keeps the value it had at the
                      // pause: 40 s played plus 30 s paused still reads 40.
                      if (key_init == "pause") {
                              pause = 1;
                              flug_button = 2;
                              Gamen();
                              Pause();
                              // If Pause returned for the title, init and sub_init are none. This
                              // loop and the main loop then end at their next tests, and main_exe
                              // returns.
                              keika0 = (System.currentTimeMillis() - keika*1000);
   	  	        			  keika = (long) ((System.currentTimeMillis() - keika0) / 1000f);
                      }
          	  	      if(sub_init=="goto_tile"){init="none";break;}

    				  // The normal tick runs unless a hold was requested while holding is allowed.
    				  // hold is 0 before any hold and 3 once a piece has been placed since the
    				  // last hold; 2 and 5 mean the current piece has already used its hold.
    				  if(key_init!="hold"||(hold!=0&&hold!=3)){
    					  // Each tick recomputes the cells for the current rotation, for the next
    					  // rotation (x_plus, y_plus) and for rotation 1 (x_1, y_1), which
    					  // rotation 4 wraps to. The a2 tests pick which set is filled, and the
    					  // index a2+1 stays inside the size-10 dimension.
    					  k=0;l=0;m=0;
    					  for(i=0;i<c_flug;i++){
    						  for(j=0;j<c_flug;j++){
    							  if(a[a1][a2][j][i]==1){x[k]=j;y[k]=i;k++;}
    							  if(a[a1][a2+1][j][i]==1&&a2<4){x_plus[l]=j;y_plus[l]=i;l++;}
    							  if(a[a1][1][j][i]==1&&a2==4){x_1[m]=j;y_1[m]=i;m++;}
    						  }
    					  }
    					  // x_plus_min and x_plus_max start at out-of-range sentinels, so the
    					  // first cell always replaces them.
    					  for(i=0;i<10;i++){x_plus_sub[i]=0;}
    					  x_plus_min=10000;x_plus_max=-10000;xx_temp=0;x1_temp=0;
    					  // Every non-solid cell is cleared, which removes the falling piece's
    					  // cells (value 1) from the last tick. They are written back at the new
    					  // position after all moves, so the collision tests below see only
    					  // settled blocks and walls.
    					  for(i=1;i<=11;i++){
    						  for(j=1;j<=21;j++){
    							  if(b[i][j]!=2){b[i][j]=0;color_x_y[i][j]=0;}
    						  }
    					  }
    					  button_time_count=0;

    					  //下移動
    					  for(i=0;i<c_flug;i++){
    						  if(flug_up==0&&b[xx+x[i]][yy+y[i]-y0+1]==2){
    							  flug_up=-3;
    							  if(key_init=="down"){key_init="";}
    						  }
    					  }
    					  if(sub_init=="move"&&key_init=="down"&&flug_up==0){
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=0;color_x_y[xx+x[i]][yy+y[i]-y0]=0;}
    						  yy++;
    						  flug_up=-1;
    					  }

    					  //左移動
    					  for(i=0;i<c_flug;i++){
    						  if(flug_left==0&&b[xx+x[i]-1][yy+y[i]-y0]==2){
    							  flug_left=-3;
    							  if(key_init=="left"){key_init="";}
    						  }
    					  }
    					  if(sub_init=="move"&&key_init=="left"&&flug_left==0){
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=0;color_x_y[xx+x[i]][yy+y[i]-y0]=0;}
    						  if (guide == 1){
    							  y_sub = 0;
    							  if (((flug_up2 != -5 && flug_right2 != -5 && flug_left2 != -5) || sub_init2 == "stop")&&sub_init=="move") {
    								  yd = yy;
    								  for (i = yd; i <= 20; i++) {
    									  for (j = 0; j < c_flug; j++) {
    										  if (flug_sub == 0 && i + y[j] - y0 >= 0 && i + y[j] - y0 <= 20 && b[xx + x[j]][i + y[j] - y0 + 1] == 2) { flug_sub = 1; y_sub = i; }
    									  }
    								  }
    								  if (y_sub != 0 && sub_init=="move"&&flug_sub==1) {flug_sub = 0;}
    							  }
    						  }
    						  xx--;
    						  button_time_count=button_time_count_const;
    						  flug_left=-1;
    					  }

    					  //右移動
    					  for(i=0;i<c_flug;i++){
    						  if(flug_right==0&&b[xx+x[i]+1][yy+y[i]-y0]==2){
    							  flug_right=-3;
    							  if(key_init=="right"){key_init="";}
    						  }
    					  }
    					  if(sub_init=="move"&&key_init=="right"&&flug_right==0){
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=0;color_x_y[xx+x[i]][yy+y[i]-y0]=0;}
    						  if (guide == 1){
    							  y_sub = 0;
    							  if (((flug_up2 != -5 && flug_right2 != -5 && flug_left2 != -5) || sub_init2 == "stop")&&sub_init=="move") {
    								  yd = yy;
    								  for (i = yd; i <= 20; i++) {
    									  for (j = 0; j < c_flug; j++) {
    										  if (flug_sub == 0 && i + y[j] - y0 >= 0 && i + y[j] - y0 <= 20 && b[xx + x[j]][i + y[j] - y0 + 1] == 2) { flug_sub = 1; y_sub = i; }
    									  }
    								  }
    								  if (y_sub != 0 && sub_init=="move"&&flug_sub==1) {flug_sub = 0;}
    							  }
    						  }
    						  xx++;
    						  button_time_count=button_time_count_const;
    						  flug_right=-1;
    					  }

    					  //ハードドロップ
    					  if(sub_init=="move"&&key_init=="hard_drop"&&flug_up_move==0&&key_init!="non_hard_drop"){
    						  sub_init="put";
    						  flug_up_move=-2;
    					  }
    					  while(flug_up_move==-2){
    						  for(i=0;i<c_flug;i++){
    							  if(flug_up_move!=-3&&b[xx+x[i]][yy+y[i]-y0+1]==2){
    								  flug_up_move=-3;
    								  key_init="";
    							  }
    						  }
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=0;color_x_y[xx+x[i]][yy+y[i]-y0]=0;}
    						  if(flug_up_move==-2){yy++;}
    					  }

    					  //回転
    					  if(sub_init=="move"&&(key_init=="rotate_single"||key_init=="rotate_double")){
    						  // Near the top, a bar turning from horizontal to vertical drops the
    						  // y0 shift (yy0 0). At yy 1 with y0 2, the vertical cells would span
    						  // rows -1 to 2 and fail the range test; with yy0 0 they span rows 1
    						  // to 4.
    						  if(a1==1&&((a2==2&&yy+y_plus[0]<=2)||(a2==4&&yy+y_1[0]<=2))){yy0=0;}
    						  else{yy0=y0;}
    						  if(a2!=4){
    							  for(k=0;k<c_flug;k++){
    								  // Flag values: -3 a cell outside rows 1 to 20 or on a solid
    								  // cell, -4 a cell left of column 1, -5 a cell right of
    								  // column 10, and 1 every cell free. Once the flag is
    								  // negative a later free cell cannot set 1 back, so 1 means
    								  // all four cells passed; a later failing cell can still
    								  // change which negative value remains.
    								  if(yy+y_plus[k]-yy0<1||yy+y_plus[k]-yy0>20){flug_rotate_plus=-3;}
    								  if(xx+x_plus[k]<1){flug_rotate_plus=-4;}
    								  if(xx+x_plus[k]>10){flug_rotate_plus=-5;}
    								  if(xx+x_plus[k]>=1&&xx+x_plus[k]<=10&&yy+y_plus[k]-yy0>=1&&yy+y_plus[k]-yy0<=20){
    									  if(a2<4&&b[xx+x_plus[k]][yy+y_plus[k]-yy0]!=2&&flug_rotate_plus!=-3&&flug_rotate_plus!=-4&&flug_rotate_plus!=-5){flug_rotate_plus=1;}
    									  else if(a2<4&&b[xx+x_plus[k]][yy+y_plus[k]-yy0]==2){flug_rotate_plus=-3;}
    								  }
    							  }
    							  // Left kick: xx_temp shifts the piece so its leftmost cell lands
    							  // on column 1. A vertical bar at xx -1 sits in column 1; turned
    							  // horizontal it would cover columns -1 to 2. The minimum is -1,
    							  // so xx_temp = -1-(-1)+1 = 1 and the bar covers columns 1 to 4.
    							  if(flug_rotate_plus==-4){
    								  for(k=0;k<c_flug;k++){
    									  x_plus_sub[k]=xx+x_plus[k];
    									  if(x_plus_sub[k]<x_plus_min){x_plus_min=x_plus_sub[k];}
    								  }
    								  xx_temp=xx-x_plus_min+1;
    							  }
    							  // Right kick: the rightmost cell is pulled back to column 10. A
    							  // vertical bar at xx 8 sits in column 10; turned horizontal it
    							  // would cover columns 8 to 11, so xx_temp = 8-(11-10) = 7 and
    							  // the bar covers 7 to 10.
    							  if(flug_rotate_plus==-5){
    								  for(k=0;k<c_flug;k++){
    									  x_plus_sub[k]=xx+x_plus[k];
    									  if(x_plus_sub[k]>x_plus_max){x_plus_max=x_plus_sub[k];}
    								  }
    								  xx_temp=xx-(x_plus_max-10);
    							  }
    						  }
    						  // Rotation 4 runs the same checks against rotation 1 and wraps a2
    						  // back to 1 on success.
    						  if(a2==4){
    							  for(k=0;k<c_flug;k++){
    								  if(yy+y_1[k]-yy0<1||yy+y_1[k]-yy0>20){flug_rotate_1=-3;}
    								  if(xx+x_1[k]<1){flug_rotate_1=-4;}
    								  if(xx+x_1[k]>10){flug_rotate_1=-5;}
    								  if(xx+x_1[k]>=1&&xx+x_1[k]<=10&&yy+y_1[k]-y0>=1&&yy+y_1[k]-y0<=20){
    									  if(a2==4&&b[xx+x_1[k]][yy+y_1[k]-yy0]!=2&&flug_rotate_1!=-3&&flug_rotate_1!=-4&&flug_rotate_1!=-5){flug_rotate_1=1;}
    									  else if(a2==4&&b[xx+x_1[k]][yy+y_1[k]-yy0]==2){flug_rotate_1=-3;}
    								  }
    							  }
    							  if(flug_rotate_1==-4){
    								  for(k=0;k<c_flug;k++){
    									  x_plus_sub[k]=xx+x_1[k];
    									  if(x_plus_sub[k]<x_plus_min){x_plus_min=x_plus_sub[k];}
    								  }
    								  x1_temp=xx-x_plus_min+1;
    							  }
    							  if(flug_rotate_1==-5){
    								  for(k=0;k<c_flug;k++){
    									  x_plus_sub[k]=xx+x_1[k];
    									  if(x_plus_sub[k]>x_plus_max){x_plus_max=x_plus_sub[k];}
    								  }
    								  x1_temp=xx-(x_plus_max-10);
    							  }
    						  }
    						  if (guide == 1){
    							  y_sub = 0;
    							  if (((flug_up2 != -5 && flug_right2 != -5 && flug_left2 != -5) || sub_init2 == "stop")&&sub_init=="move") {
    								  yd = yy;
    								  for (i = yd; i <= 20; i++) {
    									  for (j = 0; j < c_flug; j++) {
    										  if (flug_sub == 0 && i + y[j] - y0 >= 0 && i + y[j] - y0 <= 20 && b[xx + x[j]][i + y[j] - y0 + 1] == 2) { flug_sub = 1; y_sub = i; }
    									  }
    								  }
    								  if (y_sub != 0 && sub_init=="move"&&flug_sub==1) {flug_sub = 0;}
    							  }
    						  }
    						  // A clean fit copies the new offsets and advances a2. For the bar
    						  // the flag is kept until the y0 adjustment below.
    						  if(flug_rotate_plus==1){
    							  for(k=0;k<c_flug;k++){x[k]=x_plus[k];y[k]=y_plus[k];}
    							  if(a1!=1){flug_rotate_plus=0;}
    							  a2++;
    						  }
    						  // A kicked fit is accepted only if every cell is free at xx_temp. A
    						  // solid cell there turns the flag into -3, and the piece keeps its
    						  // old rotation.
    						  if(flug_rotate_plus==-4||flug_rotate_plus==-5){
    							  for(k=0;k<c_flug;k++){
    								  if(b[xx_temp+x_plus[k]][yy+y_plus[k]-y0]==2){flug_rotate_plus=-3;}
    							  }
    							  if(flug_rotate_plus!=-3){
    								  for(k=0;k<c_flug;k++){x[k]=x_plus[k];y[k]=y_plus[k];}
    								  flug_rotate_plus=0;
    								  a2++;
    								  xx=xx_temp;
    							  }
    						  }
    						  if(flug_rotate_1==1){
    							  for(k=0;k<c_flug;k++){x[k]=x_1[k];y[k]=y_1[k];}
    							  if(a1!=1){flug_rotate_1=0;}
    							  a2=1;
    						  }
    						  if(flug_rotate_1==-4||flug_rotate_1==-5){
    							  for(k=0;k<c_flug;k++){
    								  if(b[x1_temp+x_1[k]][yy+y_1[k]-y0]==2){flug_rotate_1=-3;}
    							  }
    							  if(flug_rotate_1!=-3){
    								  for(k=0;k<c_flug;k++){x[k]=x_1[k];y[k]=y_1[k];}
    								  xx=x1_temp;
    								  flug_rotate_1=0;
    								  a2=1;
    							  }
    						  }
    						  // When the bar turned with yy0 0, y0 is set to 0 as well. Later
    						  // ticks then place its cells at yy+y, the same rows the rotation
    						  // test approved.
    						  if(a1==1&&(flug_rotate_plus==1||flug_rotate_1==1)){
    							  if(yy0==0){y0=0;}
    							  if(flug_rotate_plus==1){flug_rotate_plus=0;}
    							  if(flug_rotate_1==1){flug_rotate_1=0;}
    						  }
    						  key_init="";
    					  }

    					  //自然落下
    					  flug1=0;
    					  for(k=0;k<c_flug;k++){
    						  if(flug1==0&&b[xx+x[k]][yy+y[k]-y0+1]==2){flug1=1;}
    					  }
    					  if(flug1==0&&sub_timer>0&&sub_init=="move"){sub_timer=0;}
    					  // Gravity moves the piece one row once timer exceeds speed. timer
    					  // restarts at 0 and is raised at the end of the tick, so with speed 45
    					  // the piece falls every 46 ticks, and with speed 0 or -1 it falls every
    					  // tick.
    					  if(sub_init=="move"&&timer>speed&&flug1==0){
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=0;color_x_y[xx+x[i]][yy+y[i]-y0]=0;}
    						  yy++;
    						  timer=0;
    						  sub_timer=0;
    					  }
    					  // The piece is written back at its current position with value 1 (the
    					  // shape entry) and its colour. b therefore shows settled cells as 2 and
    					  // the falling piece as 1.
    					  for(k=0;k<c_flug;k++){
    						  b[xx+x[k]][yy+y[k]-y0]=a[a1][a2][x[k]][y[k]];
    						  color_x_y[xx+x[k]][yy+y[k]-y0]=color;
    					  }
    					  // Ghost: y_sub is the first yy, from the current one downward, at which
    					  // a cell would rest on a solid cell. When that row is the current one
    					  // (already resting) or no row is found, flug_sub returns to 0. Otherwise
    					  // -1 tells Gamen to draw the ghost, and Gamen resets it, so the ghost
    					  // stays visible only while each tick sets it again.
    					  if (guide == 1){
    						  y_sub = 0;
    						  if (((flug_up2 != -5 && flug_right2 != -5 && flug_left2 != -5) || sub_init2 == "stop")&&sub_init=="move") {
    							  yd = yy;
    							  for (i = yd; i <= 20; i++) {
    								  for (j = 0; j < c_flug; j++) {
    									  if (flug_sub == 0 && i + y[j] - y0 >= 0 && i + y[j] - y0 <= 20 && b[xx + x[j]][i + y[j] - y0 + 1] == 2) { flug_sub = 1; y_sub = i; }
    								  }
    							  }
    							  if (yd >= y_sub) {flug_sub = 0;}
    							  if (y_sub != 0 && flug_sub==1 && sub_init=="move") {flug_sub = -1;}
    						  }
    					  }
    					  // Lock delay: a resting piece locks after more than sub_timer_limit
    					  // resting ticks (31 with the limit of 30), and its cells turn solid (2).
    					  if(flug1==1&&sub_init=="move"){sub_timer++;}
    					  if(sub_timer>sub_timer_limit&&sub_init=="move"){
    						  flug1=0;
    						  sub_timer=0;
    						  sub_init="put";
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=2;color_x_y[xx+x[i]][yy+y[i]-y0]=color;}
    					  }
    					  // A finished hard drop locks at once, with no lock delay.
    					  if(flug_up_move==-3&&sub_init=="put"){
    						  flug_up_move=0;
    						  for(i=0;i<c_flug;i++){b[xx+x[i]][yy+y[i]-y0]=2;color_x_y[xx+x[i]][yy+y[i]-y0]=color;}
    					  }
    					  Gamen();
    					  // Each move command is cleared only after it has been applied and drawn;
    					  // a refused move was already cleared above. This frees key_init for the
    					  // next scroll step, since onScroll writes only into an empty key_init.
    					  if(key_init=="right"&&flug_right==-1){key_init="";}
    					  if(key_init=="left"&&flug_left==-1){key_init="";}
    					  if(key_init=="down"&&flug_up==-1){key_init="";}
    					  if(sub_init=="move"){timer++;}
    					  if(flug_up2==-4){flug_up2=0;}
    					  if(flug_right2==-4){flug_right2=0;}
    					  if(flug_left2==-4){flug_left2=0;}
    					  // put leaves the movement loop. The nonempty key_init keeps gestures
    					  // ignored while the placement is processed.
    					  if(sub_init=="put"){key_init="put";break;}
    					  continue;
    				  }

  	  				  //ホールド動作
						if(hold==0){hold=1;}else if(hold==3){hold=4;}
						// First hold: the current piece's kind and rotation go to the hold slot,
						// and the preview piece becomes the next spawn. The bag therefore advances
						// as usual and a new preview is drawn.
						if(hold==1){  hold=2;   hold_a1=a1;hold_a2=a2;  hold_y0=y0; hold_color=color;
                        block=block_next;  color=block_next;color_next=color;
                                         for(i=0;i<4;i++){x_hold[i]=0;y_hold[i]=0;}
                                         k=0;
                                         // Held cells are listed column by column for the hold
                                         // box; drawing uses all four, so the order does not
                                         // matter.
                                         for(i=0;i<4;i++){
                                                 for(j=0;j<4;j++){
                                                         if(a[hold_a1][hold_a2][i][j]==1){
                                                                 x_hold[k]=i;
                                                                 y_hold[k]=j;
                                                                 k++;
                                                         }
                                                 }
                                         }
                                        block=block_next; houkou=houkou_next; color=color_next;

                                        // A bag at 8 is rewound to 1 here, so the next pass runs
                                        // the refill before reading the preview.
                                        if(count_rand==8){count_rand=1;}
						}
						// Swap: the held piece becomes the next spawn with its stored rotation,
						// and the current piece takes its place in the hold slot.
						if(hold==4){
							block=hold_a1;houkou=hold_a2;color=hold_color; hold=5;  hold_a1=a1;hold_a2=a2;  hold_y0=y0;
                                    k=0;
                                    for(i=0;i<4;i++){x_hold[i]=0;y_hold[i]=0;}
                                    for(i=0;i<4;i++){
                                            for(j=0;j<4;j++){
                                                    if(a[hold_a1][hold_a2][i][j]==1){
                                                            x_hold[k]=i;
                                                            y_hold[k]=j;
                                                            k++;
                                                    }
                                            }
                                    }

                            // The preview was not used, so count_rand steps back one and the next
                            // pass reads the same slot again: 4 becomes 3, slot 3 is reread and
                            // the index returns to 4. At 2, stepping back to 1 would trigger a
                            // refill, so -10 is used instead.
                            if (count_rand > 2) {
                     		   count_rand = count_rand - 1;
                     	   }
                     	   else if (count_rand == 2) {
                     		   count_rand = -10;
                     	   }
                        }
						// The current piece's cells are removed before the hold ends this piece,
						// so the next spawn check sees only settled blocks.
						if(hold==2||hold==5){
							for(i=0;i<c_flug;i++){  b[xx+x[i]][yy+y[i]-y0]=0;   color_x_y[xx+x[i]][yy+y[i]-y0]=0;}
                         	  if (guide == 1){
                         		  y_sub = 0;
                         		  if (((flug_up2 != -5 && flug_right2 != -5 && flug_left2 != -5) || sub_init2 == "stop")&&sub_init=="move") {
                         			  yd = yy;
                         			  for (i = yd; i <= 20; i++) {
                         				  for (j = 0; j < c_flug; j++) {
                         					  if (flug_sub == 0 && i + y[j] - y0 >= 0 && i + y[j] - y0 <= 20 && b[xx + x[j]][i + y[j] - y0 + 1] == 2) { flug_sub = 1; y_sub = i; }
                         				  }
                         			  }
                         			  if (y_sub != 0 && sub_init=="move"&&flug_sub==1) {flug_sub = -1;}
                         		  }
                         	  }
                         }
                         // sub_init hold ends the movement loop. key_init gets a nonempty
                         // placeholder, so gestures are ignored during the sound and the 100 ms
                         // wait until the next pass clears it.
                         sub_init="hold";
                         key_init="baka";
                 			Gamen();
                 			if (volume > 0) {
                 				mSoundPool.play(put_sound, 1.0f, 1.0f, 0, 0, 1.0f);
                 				try {
                 					Thread.sleep(time_se);
                 				} catch (Exception e) {
                 				}
                 				mSoundPool.stop(put_sound);
                 			}
                 			try {
                 				Thread.sleep(100);
                 			} catch (Exception e) {
                 			}

                         // With sub_init hold, none of the put, line or event steps run, and the
                         // main loop spawns the swapped-in piece.
                         break;
                }

                  if(sub_init=="put"){
            		  if(sub_init=="put"){
                  			if (volume > 0) {
                  				mSoundPool.play(put_sound, 1.0f, 1.0f, 0, 0, 1.0f);
                  				try {
                  					Thread.sleep(time_se);
                  				} catch (Exception e) {
                  				}
                  				mSoundPool.stop(put_sound);
                  			}

                  		      // A placed piece makes holding available again for the next piece.
                  		      if(hold==2){hold=3;}
    	                      if(hold==5){hold=3;}
    	                      // After the seventh piece the bag is rewound and zeroed, so the next
    	                      // pass draws a fresh permutation.
    	                      if(count_rand==8){count_rand=1; for(i=0;i<10;i++){   block_rand[i]=0; houkou_rand[i]=0;}}
    	                      if((flug_up2!=-5 && flug_left2!=-5 && flug_right2!=-5)||sub_init2=="stop"){
    	                    	  // The locked cells are written again as solid and shown for 300
    	                    	  // ms before full rows are checked.
    	                    	  for(i=0;i<c_flug;i++){  b[xx+x[i]][yy+y[i]-y0]=2;   color_x_y[xx+x[i]][yy+y[i]-y0]=color;}
    	                    	  Gamen();try{Thread.sleep(300);}catch (Exception e) {}
    	                      }
            	  				// event_count counts placements toward the next event in event
            	  				// mode.
            	  				event_count++;
            		  }

                                                k=0;
		  		                for(i=0;i<10;i++){  xo[i]=0;}

                                                // Rows are scanned from the bottom. A row is full
                                                // only when its ten cells sum to 20, since each cell
                                                // is at most 2. Full rows go into xo from the lowest
                                                // up, so xo[0] is always the lowest.
                                                for (i = 20; i >= 1; i--) {
                                                        sum = 0;
                                                        for (j = 1; j <= 10; j++) {
                                                                sum = sum + b[j][i];
                                                        }
                                                        if (sum >= 20) {
                                                                xo[k] = i;
                                                                k++;
                                                                sub_init = "line";
                                                        }
                                                }
                                        // The preview piece becomes the next spawn before any
                                        // clear or event runs, so the next main-loop pass starts
                                        // it.
                                        block=block_next;houkou=houkou_next;c_flug=c_flug_next;
										if(flug_up2==-5){flug_up2=0;}
		  		                        if(flug_right2==-5){flug_right2=0;} if(flug_left2==-5){flug_left2=0;}
                                        // A line clear comes first. An event due on the same
                                        // placement is checked again at the end of the line step,
                                        // so it waits until the clear is done.
                                        if(sub_init=="line"){key_init="line";}
                                        else if(event_count>=event_kaisuu&&game_mode==2){
                                                // A new event threshold of 10 to 35 placements is
                                                // drawn and the counter restarts.
                                                event_kaisuu = ((rand.nextInt() >>> 1) % 26) + 10;
                                                event_count=0;
                                                sub_init = "event";
                                                key_init = "event";
                                        }
                                        else {sub_init="move";key_init="";}

                    }


                  		//ライン動作
		                    if(sub_init=="line"){f_l=-1;
		                      if(sub_init2=="ok"){
		                    	  		            counter_score=0;
                                                    time_count=0;
                                                    line_counter=0;

                                                    // Each full row is marked with -1 in column 1 and
                                                    // counted in line_counter, which selects the score
                                                    // multiplier below.
                                                    for(k=4;k>=0;k--){
                                                            if(xo[k]!=0){line_counter++; b[1][xo[k]]=-1;}
                                                    }

                                                    sub_init="line_delete";
                                                    // Six frames 20 ms apart with sub_init line_delete;
                                                    // Gamen shrinks the cleared cells using time_count
                                                    // as the frame number.
                                                    while(time_count<6){

                                                    Gamen();

                                                    try {
                                                            Thread.sleep(20);
                                                    } catch (Exception e) {}
                                                    time_count++;
                                                    }

                                                    sub_init="line";
													if(volume>0){
														mSoundPool.play(delete_sound, 1.0f, 1.0f, 0, 0, 1.0f);
														try {
								  							Thread.sleep(time_se);
								  						} catch (Exception e) {}
								  						mSoundPool.stop(delete_sound);
													}

		                                                // abs is the lowest cleared row's height above the
		                                                // floor: row 20 gives 1 and row 15 gives 6.
		                                                abs=21-xo[0];d_score=0;

		                                                // Score per clear is (45-speed+abs) times 100, 300,
		                                                // 500 or 800 for 1 to 4 lines. At level 1 (speed
		                                                // 45), clearing rows 19 and 20 gives (0+2)*300 =
		                                                // 600. At speed 1, clearing row 20 alone gives
		                                                // (44+1)*100 = 4500.
		                                                if(line_counter==1){
		                                                        d_score=(45-speed+abs)*100;
		                                                        line++;
		                                                        level_counter++;
		                                                }
		                                                else if(line_counter==2){
		                                                        d_score=(45-speed+abs)*300;
		                                                        line=line+2;
		                                                        level_counter=level_counter+2;
		                                                }
		                                                else if(line_counter==3){
		                                                        d_score=(45-speed+abs)*500;
		                                                        line=line+3;
		                                                        level_counter=level_counter+3;
		                                                        }
		                                                else if(line_counter==4){
		                                                        d_score=(45-speed+abs)*800;
		                                                        line=line+4;
		                                                        level_counter=level_counter+4;
		                                                }
		                                                score=score+d_score;
														// The best score is raised as the game runs.
														// sub_score marks it for saving at game over or when
														// leaving from the pause menu.
														if(score>high_score[game_mode]){sub_score=1;high_score[game_mode]=score;}
		                                                // Scores wrap above 100,000,000: 100,000,500 becomes
		                                                // 500, and the high score is pinned at 100,000,000.
		                                                if(score>100000000){  score=score-100000000; sub_score=1; high_score[game_mode]=100000000;}


		                                                // Each 10 cleared lines add one level, and the
		                                                // surplus is kept: a counter of 9 plus 4 lines
		                                                // raises the level once and leaves 3. Past level 100
		                                                // the level restarts at 1.
		                                                if (level_counter >= 10) {
		                                                        level++;
		                                                        if(level>100){level=1;}
		                                                        level_counter = level_counter - 10;

		                                                }
		                                                // Levels 1 to 19 use a fixed table in which speed
		                                                // falls toward 0 and jumps back up at levels 10 and
		                                                // 15. A speed of 0 or -1 gives the fastest gravity.
		                                                if(level<20){
		                                                	switch(level){
		                                                	case 1:speed=45;break;
		                                                	case 2:speed=40;break;
		                                                	case 3:speed=35;break;
		                                                	case 4:speed=30;break;
		                                                	case 5:speed=25;break;
		                                                	case 6:speed=20;break;
		                                                	case 7:speed=10;break;
		                                                	case 8:speed=3;break;
		                                                	case 9:speed=1;break;
		                                                	case 10:speed=30;break;
		                                                	case 11:speed=20;break;
		                                                	case 12:speed=10;break;
		                                                	case 13:speed=2;break;
		                                                	case 14:speed=0;break;
		                                                	case 15:speed=30;break;
		                                                	case 16:speed=20;break;
		                                                	case 17:speed=10;break;
		                                                	case 18:speed=3;break;
		                                                	case 19:speed=-1;break;
		                                                	default:break;
		                                                	}
		                                                }
		                                                // Levels 20 to 29 cycle on level%4: 20 gives 10, 21
		                                                // gives 5, 22 gives 2 and 23 gives -1.
		                                                if(level>=20&&level<30){if(level%4==0){speed=10;}}
		                                                if(level>=20&&level<30){if(level%4==1){speed=5;}}
		                                                if(level>=20&&level<30){if(level%4==2){speed=2;}}
		                                                if(level>=20&&level<30){if(level%4==3){speed=-1;}}
		                                                // From level 30 the cycle is 0, -1, 10, 5 for
		                                                // level%4 of 0 to 3, so level 30 (remainder 2) gives
		                                                // 10.
		                                                if(level>=30){if(level%4==0){speed=0;}}
		                                                if(level>=30){if(level%4==1){speed=-1;}}
		                                                if(level>=30){if(level%4==2){speed=10;}}
		                                                if(level>=30){if(level%4==3){speed=5;}}

		                                                        // score_display makes Gamen black out the cleared
		                                                        // rows and print this clear's points over them for
		                                                        // 200 ms.
		                                                        sub_init="score_display";Gamen();
		                                                        try {
		                                                                Thread.sleep(200);
		                                                        } catch (Exception e) {}
		                                                        sub_init="line";
		                                                        // keika0 is moved so the clock resumes from its last
		                                                        // whole-second value. The clear animation and sounds
		                                                        // are thus left out of the time-trial time.
		                                                        keika0 = (System.currentTimeMillis() - keika*1000);
	  	  	        		  									keika = (long) ((System.currentTimeMillis() - keika0) / 1000f);

		                                                // Marked rows are collapsed by copying every row
		                                                // above down one and emptying row 1. A shift can
		                                                // move a higher marked row into a row the upward
		                                                // scan has already passed (for example when rows 19
		                                                // and 20 are both marked), so the scan is repeated
		                                                // five times.
		                                                for(l=0;l<5;l++){
		                                                        for(i=20;i>=1;i--){
		                                                                // xs holds the marked row found at this step and is
		                                                                // reset right after its shift, so only a marked row
		                                                                // triggers a collapse.
		                                                                if(b[1][i]==-1){xs=i;}
		                                                                if(xs>0){for(j=xs;j>=1;j--){
		                                                                        if(j>=2){for(k=1;k<=10;k++){b[k][j]=b[k][j-1];   color_x_y[k][j]=color_x_y[k][j-1];}}
		                                                                        else if(j==1){for(k=1;k<=10;k++){b[k][1]=0;   color_x_y[k][1]=0;}}
		                                                                }
		                                                                xs=0;
		                                                                }
		                                                        }
		                                                }
		                                                Gamen();
		                                                try {Thread.sleep(100);} catch (Exception e) {}
                                    				  		// An event due after this placement starts only
                                    				  		// after the rows have dropped.
                                    				  		if(event_count>=event_kaisuu&&game_mode==2){
				                                                event_kaisuu = ((rand.nextInt() >>> 1) % 26) + 10;
				                                                event_count=0;
				                                                sub_init = "event";
				                                                key_init = "event";
				                                        }
				                                        else {sub_init="move";key_init="";}

		                        }
                   }

		             //発生動作
		             if(sub_init=="event"){
		            	  // k finds the topmost row holding any nonzero cell, scanning down from
		            	  // row 1, and stays -1 on an empty board. sum then carries that row
		            	  // number into the event steps.
		            	  k=-1;
		            	  sum=0;
		            	  for(j=1;j<=20;j++){
		            		  for(i=1;i<=10;i++){
		            			  sum=sum+b[i][j];
		            			  if(k==-1&&sum>0){k=j;}
		                      }
		            	  }
		            	  sum=k;
		                        // An event value of 1 to 5 is drawn: odd values (3 of 5) add lines
		                        // and even values remove them. A stack top in rows 1 to 5 always
		                        // removes. A top in rows 16 to 20 uses a 1-to-20 draw instead and
		                        // adds unless the value is a multiple of 5 (16 of 20). An empty
		                        // board always adds.
		                        event=((rand.nextInt() >>> 1) % 5) + 1;
		                        flug_eve=0;if(event%2==1){flug_eve=1;}  if(event%2==0){flug_eve=2;}
		                        if(sum>=1&&sum<=5){flug_eve=2;}
		                        if(sum>=16&&sum<=20){event=((rand.nextInt() >>> 1) % 20) + 1;    if (event % 5 != 0) {flug_eve = 1; }    if (event % 5 == 0) {flug_eve = 2;}}
		                        if(sum==-1){flug_eve=1;}
		                        if(flug_eve==1){sub_init="event1";key_init="event1";}
		                        else if(flug_eve==2){sub_init="event2";key_init="event2";}
		                        else{    try { Thread.sleep(200);} catch (Exception e) {}sub_init="move";key_init="";}
		            }

		                     //イベント1：ライン増
		                     if(sub_init=="event1"){
		            		     event_rand=-1;
                 		   		// The add-line banner is drawn first, then the warning sound plays
                 		   		// and a 200 ms pause follows before any row moves.
                 		   		Gamen();
                 		   		if(volume>0){
                                    mSoundPool.play(increase_sound, 1.0f, 1.0f, 0, 0, 1.0f);
                                    try {
                                        Thread.sleep(time_se);
                                    } catch (Exception e) {}
                                    mSoundPool.stop(increase_sound);
                 		        }
		            		   		 try { Thread.sleep(200);} catch (Exception e) {}

                 		   		// An empty board counts as a stack top at row 20.
                 		   		if(sum==-1){sum=20;}
		            		  // Lines are added only when the top row number is above 5. When it
		            		  // is 10 or more, an odd draw of 1 to 9 adds one line and an even
		            		  // draw adds two (5 and 4 of 9); when it is 6 to 9, one line is
		            		  // added.
		            		  if(sum>5&&sum<=20){
                 		    	  if(sum>=10){
                 		    		  event_rand=((rand.nextInt() >>> 1) % 9) + 1;
                 		    		  if(event_rand%2==0){event_rand=2;}
                 		    		  else if(event_rand%2==1){event_rand=1;}
                 		    	  }
                 		    	  if(sum<10){event_rand=1;}
                 		    	  // Each pass copies rows 6 to 20 up one row and empties each
                 		    	  // source, leaving row 20 empty. Rows 1 to 4 are never touched.
                 		    	  for (k = 1; k <= event_rand; k++) {
                         			  for (j = 6; j <= 20; j++) {
		                         			 for(i=1;i<=10;i++){
		                         				 b[i][j-1]=b[i][j];
		                         				 color_x_y[i][j-1]=color_x_y[i][j];
		                         				 b[i][j]=0;
		                         				 color_x_y[i][j]=0;
		                         			 }
                         			  }
                         		  }
                 		    	  // The new bottom rows (20, then 19) are filled solid with random
                 		    	  // colours 1 to 7 in every column but one random column per row,
                 		    	  // so an added line is never full by itself.
                 		    	  for (j = 1; j <= event_rand; j++) {
                 		    		  k=((rand.nextInt() >>> 1) % 10) + 1;
                    	 			  for (i = 1; i <= 10; i++) {
                    	 				 if(i!=k){
                    	 					 b[i][21-j]=2;   color_x_y[i][21-j]=((rand.nextInt() >>> 1) % 7) + 1;
                    	 				 }
						  			  }
                    	 		  }
                 		      }
                 		      sub_init = "event11";
                  			  time_count = 0;
							  // Five frames 50 ms apart grow the new rows from size 0 to full
							  // size. Gamen leaves those rows out of its board pass and draws them
							  // scaled by f_l instead.
							  while (time_count < 5) {
								  switch(time_count){
									  case 0:f_l=0;break;
									  case 1:f_l=0.2f;break;
									  case 2:f_l=0.5f;break;
									  case 3:f_l=0.8f;break;
									  case 4:f_l=1f;break;
								  }
								  Gamen();
								  try{Thread.sleep(50);}catch (Exception e) {}
								  time_count++;
							  }
							  // event12 matches no step below, so the next main-loop pass resets
							  // sub_init to move and spawns the next piece.
							  sub_init = "event12";
		                     }

		                     //イベント2：ライン減
		                     if(sub_init=="event2"){
		            		     event_rand=-1;
                 		   		// The remove-line banner is drawn first, then the delete sound
                 		   		// plays and a 500 ms pause follows before the rows change.
                 		   		Gamen();
                 		   		if(volume>0){
                                    mSoundPool.play(delete_sound, 1.0f, 1.0f, 0, 0, 1.0f);
                                    try {
                                        Thread.sleep(time_se);
                                    } catch (Exception e) {}
                                    mSoundPool.stop(delete_sound);
                 		        }
                 		   		try { Thread.sleep(500);} catch (Exception e) {}

                 		   		// An empty board counts as top row 20.
                 		   		if(sum==-1){sum=20;}
                 		    	  event_rand=((rand.nextInt() >>> 1) % 9) + 1;
                 		    	  if(event_rand%2==0){event_rand=2;}
                 		    	  else if(event_rand%2==1){event_rand=1;}

                 		    	  // One or two rows are removed, two for an even draw. A top in
                 		    	  // rows 1 to 5 always removes two and a top at row 8 or below
                 		    	  // always one. Two rows are therefore only chosen when at least
                 		    	  // 14 candidate rows exist, which lets the redraw loop for a
                 		    	  // distinct second row finish.
                 		    	  if(sum>=1&&sum<=5){event_rand=2;}
                 		    	  if(sum<=20&&sum>=8){event_rand=1;}
                 		    	  // Candidate rows run from the top row down to row 20, (20-sum+1)
                 		    	  // choices offset by sum; with sum 14 that is rows 14 to 20.
                 		    	  m=((rand.nextInt() >>> 1) % (20-sum+1)) + sum;
                		    	  n=((rand.nextInt() >>> 1) % (20-sum+1)) + sum;
                 		    	  // l becomes the lower (larger-numbered) row and q the upper.
                 		    	  // With one row, q is -10, which the removal and drawing code
                 		    	  // treat as no second row. Both stay in fields because Gamen
                 		    	  // reads them during the animation.
                 		    	  if(event_rand==2){
                     		    	  while(n==m){ n=((rand.nextInt() >>> 1) % (20-sum+1)) + sum;}
                    	    		  if(m>n){l=m;  q=n;}
                    	    		  else if(m<n){l=n;  q=m;}
                    	    	  }
                    	    	  else if(event_rand==1){l=m;  q=-10;}

                 		      sub_init = "event21";
                  			  time_count = 0;
							  // Five frames shrink the chosen rows from full size to 0. The first
							  // frame lasts 200 ms and the later ones 50 ms, since time_interval
							  // keeps its last value.
							  while (time_count < 5) {
								  switch(time_count){
									  case 0:f_l=1f;time_interval=200;break;
									  case 1:f_l=0.8f;time_interval=50;break;
									  case 2:f_l=0.5f;break;
									  case 3:f_l=0.2f;break;
									  case 4:f_l=0;break;
								  }
								  Gamen();
								  try{Thread.sleep(time_interval);}catch (Exception e) {}
								  time_count++;
							  }
							  sub_init = "event22";

		                      		// The chosen rows are emptied and marked with -1 in column 1,
		                      		// the same marker the line clear uses.
		                      		for(i=1;i<=10;i++){
		                      			if(q>0){
		                      				b[i][q]=0;color_x_y[i][q]=0;b[1][q]=-1;
		                      			}
		                      			 b[i][l]=0;color_x_y[i][l]=0;b[1][l]=-1;
		                      		}
                          	  // Two collapse passes are enough for two rows. If the rows are q and
                          	  // q+1, the first shift moves the upper mark into row l after the
                          	  // scan has passed it, and the second pass removes it.
                          	  for(i4=1;i4<=2;i4++){
                           xs=0;
                                   for(j=20;j>=1;j--){
                                           if(b[1][j]==-1){
                                        	   xs=j;
                                        	   for(k=xs;k>=1;k--){
                                                   for(i=1;i<=10;i++){
                                                           if(k>1){     b[i][k]=b[i][k-1];   color_x_y[i][k]=color_x_y[i][k-1];}
                                                           else if(k==1){b[i][k]=0;    color_x_y[i][k]=0;}
                                                    }
                                        	   }
                                           }
                                   }
                          	  }
                          	  // xs back to 0: the line clear's scan uses it before it finds a marked row.
                          	  xs=0;

                          	  Gamen();
                          	  try {Thread.sleep(20);} catch (Exception e) {}
		                     }

		                     if(sub_init=="goto_title"){init="none";sub_init="none";break;}
		                     // continue returns to the main-loop test, and the next pass spawns
		                     // the piece stored in block.
		                     continue;
              }

              //ゲームオーバー
    		       for(k=0;k<c_flug;k++){b[xx+x[k]][yy+y[k]-y0]=1; color_x_y[xx+x[k]][yy+y[k]-y0]=a1;}
    		       // The blocked spawn cells have been written as value 1 with the piece colour.
    		       // One frame is drawn with init main so the board appears normally; init then
    		       // switches to game_over, which redraws every cell with the gray tile unless a
    		       // time trial was cleared.
    		       init="main";
    		       Gamen();
                  try {Thread.sleep(200);} catch (Exception e) {}
    		       init="game_over";

                 // Music is stopped and released only when sound is on; otherwise the player is
                 // kept and reused by the next game.
                 if(volume>0){stopSound_bgm();}
                 try {Thread.sleep(100);} catch (Exception e) {}
                 // break leaves the main loop, and the game-over block below runs next.
                 break;
     }

	  //ゲームオーバー
	  if(init=="game_over"){
		  // flug_button 3 gives the back and end tap mapping, and a new record is saved before the
		  // end sound plays.
		  flug_button=3;
		  if(sub_score==1){sub_score=0;((Square1) activity).writeHighScore();}

		  if(volume>0){
              mSoundPool.play(end_sound, 1.0f, 1.0f, 0, 0, 1.0f);
              try {
                      Thread.sleep(300);
              } catch (Exception e) {}
              mSoundPool.stop(end_sound);
          }

		  Gamen();
          try {Thread.sleep(300);} catch (Exception e) {}
          	key_init="";
          	// Waits for the back button, then returns straight to run, which restarts at the
          	// title.
          	while(init=="game_over"){
  				if (key_init == "goto_title") {init = "none";sub_init = "none";flug_button=0;return;}
  				else if (key_init == "end") {((Square1) activity).Finish();}
          	}
      }
    }


  //一時停止
  public void Pause(){
          // Called from the movement loop on the game thread, after the caller has set flug_button
          // 2. It blocks that thread until a resume or title tap arrives through key_init, while
          // pause 1 makes Gamen lay the PAUSE panel over the board.
          pause = 1;
  		  if (volume > 0) {
  			pauseSound_bgm();
  		  }
  		  Gamen();

                  // Cleared so that a command written before the pause took effect cannot end the
                  // pause at once.
                  key_init="";
                  while (pause == 1) {
                          if(key_init=="saikai"){
                               flug_button=1;pause=0;
                               Gamen();key_init="";
                               // Music starts again from the beginning of the track, since
                               // startSound_bgm seeks to 0.
                               if (volume > 0) {startSound_bgm();}
                               break;
                          }
                          else if (key_init == "goto_title") {
                                  // The title return sets both states to none. The movement and
                                  // main loops end on their next tests after the current tick has
                                  // drawn once more.
                                  flug_button = 0;
                                  pause = 0;
                                  sub_init = "none";
                                  init = "none";

                                  // A record set during the game is saved here, since this path
                                  // skips the game-over block.
                                  if(sub_score==1){sub_score=0;((Square1) activity).writeHighScore();}

                                  break;
                          }

                  }

  }


  //画面描画
  public void Gamen(){
	  // Every layout coordinate is converted the same way: x times dx, and y times dy plus the dp
	  // offset. Any exception, including a null canvas when the surface is not available, is
	  // caught by the outer handler and ends the call silently.
	  try {
		  canvas = holder.lockCanvas();
		  paint.setStyle(Paint.Style.FILL);
          paint.setColor(Color.BLACK);

		   if(init=="web"){
  			canvas.drawColor(Color.BLACK);

  			// Text size scales with the geometric mean of the two factors: dx 1.5 and dy 0.761
  			// give about 1.068, so 20 units becomes about 21.4 pixels.
  			paint.setTextSize((float) (Math.sqrt(dx * dy) * 20));fm = paint.getFontMetrics();string_height = fm.ascent;
            paint.setColor(Color.WHITE);
  			string_length1=paint.measureText("アプリを終了しサイトへ自動的にアクセスします")/dx;
              // Each message is drawn twice, one pixel apart horizontally, which thickens the
              // glyphs; most text below uses the same loop.
              for(i_gamen=0;i_gamen<2;i_gamen++){
            // (480 - width in layout units)*dx/2 centres the text horizontally. Subtracting the
            // negative ascent moves the baseline down, so the glyphs sit centred vertically.
            canvas.drawText("アプリは終了しサイトへ自動的にアクセスします",((480-string_length1)*dx/2+i_gamen),(854*dy-string_height)/2,paint);
              }
  		  }

            if(init=="end2"){
          			canvas.drawColor(Color.BLACK);

          			paint.setTextSize((float) (Math.sqrt(dx * dy) * 40));
          			paint.setColor(Color.WHITE);
          			fm = paint.getFontMetrics();string_height = fm.ascent;
                      paint.setColor(Color.WHITE);
          			string_length1=paint.measureText("アプリを終了します")/dx;
                      for(i_gamen=0;i_gamen<2;i_gamen++){
                    canvas.drawText("アプリを終了します",((480-string_length1)*dx/2+i_gamen),(854*dy-string_height)/2,paint);
                      }

        	       end_button_image.setBounds((int) (180*dx), (int) (500*dy+dp), (int) (300*dx), (int) (580*dy+dp));  end_button_image.draw(canvas);

          		  }

          if(init=="begin"){
          	canvas.drawColor(Color.BLACK);

        	paint.setTextSize((float) (Math.sqrt(dx * dy) * 40));fm = paint.getFontMetrics();string_height = fm.ascent;
            paint.setColor(Color.WHITE);
          	string_length1=paint.measureText("しばらくお待ち下さい")/dx;
          	string_length2=paint.measureText(Integer.toString(k))/dx;

                  for(i_gamen=0;i_gamen<2;i_gamen++){
                  	canvas.drawText("しばらくお待ち下さい",((480-string_length1)*dx/2+i_gamen),(854*dy-string_height)/2,paint);
                  }
            }
          else if(init=="begin1"){canvas.drawColor(Color.BLACK);

          }

          // The ghost and sound buttons show the current guide and volume values, so the toggles
          // in main_exe redraw to update them.
          if(init=="title"){
	               canvas.drawColor(Color.BLACK);
                	title_image.setBounds((int) (0*dx), (int) (0*dy+dp), (int) (480*dx), (int) (854*dy+dp));  title_image.draw(canvas);
                	if (guide == 1) {ghost_on_image.setBounds((int) (button1_x*dx), (int) (button1_y*dy+dp), (int) ((button1_x+120)*dx), (int) ((button1_y+80)*dy+dp));  ghost_on_image.draw(canvas);}
      	  				else if (guide == 0) {ghost_off_image.setBounds((int) (button1_x*dx), (int) (button1_y*dy+dp), (int) ((button1_x+120)*dx), (int) ((button1_y+80)*dy+dp));  ghost_off_image.draw(canvas);}
        	  			if (volume > 0) {sound_on_image.setBounds((int) (button2_x*dx), (int) (button2_y*dy+dp), (int) ((button2_x+120)*dx), (int) ((button2_y+80)*dy+dp));  sound_on_image.draw(canvas);}
        	  			else {sound_off_image.setBounds((int) (button2_x*dx), (int) (button2_y*dy+dp), (int) ((button2_x+120)*dx), (int) ((button2_y+80)*dy+dp));  sound_off_image.draw(canvas);}
        	  			end_button_image.setBounds((int) (button3_x*dx), (int) (button3_y*dy+dp), (int) ((button3_x+120)*dx), (int) ((button3_y+80)*dy+dp));  end_button_image.draw(canvas);

        	  			start_button_image.setBounds((int) (button_title_start_x*dx), (int) (button_title_start_y*dy+dp), (int) ((button_title_start_x+240)*dx), (int) ((button_title_start_y+80)*dy+dp));  start_button_image.draw(canvas);
        	  			show_high_score_button_image.setBounds((int) (button_title_show_hi_score_x*dx), (int) (button_title_show_hi_score_y*dy+dp), (int) ((button_title_show_hi_score_x+240)*dx), (int) ((button_title_show_hi_score_y+80)*dy+dp));  show_high_score_button_image.draw(canvas);
        	  			intro_button_image.setBounds((int) (button_title_intro_x*dx), (int) (button_title_intro_y*dy+dp), (int) ((button_title_intro_x+240)*dx), (int) ((button_title_intro_y+80)*dy+dp)); intro_button_image.draw(canvas);
        	  			web_button_image.setBounds((int) (button_title_web_x*dx), (int) (button_title_web_y*dy+dp), (int) ((button_title_web_x+240)*dx), (int) ((button_title_web_y+80)*dy+dp)); web_button_image.draw(canvas);
	  	  }


	  	  	// Game and menu screens start from a black fill of the whole layout area.
	  	  	if(init=="start"||init=="show_high_score"||init=="intro"||init=="start0"||init=="main"){paint.setColor(Color.BLACK); paint.setStyle(Paint.Style.FILL);  canvas.drawRect(0* dx, 0* dy+dp, 480 * dx, 854 * dy+dp, paint);}
            if(init=="main"||init=="game_over"||init=="show_high_score"||init=="intro"||init=="start0"){
            if(init=="main"||init=="game_over"){
 		   		// Board cell (i, j) covers layout x 24+30(i-1) to 24+30i and y 126+30(j-1) to
 		   		// 126+30j, so the 10x20 playfield spans 24 to 324 by 126 to 726. Cell (1,1), for
 		   		// example, covers 24 to 54 by 126 to 156.
 		   		canvas.drawRect(dx*24,  126* dy+dp, 323* dx, 725* dy+dp, paint);
 		   		back1_image.setBounds((int) (0*dx), (int) (102*dy+dp), (int) (480*dx), (int) (854*dy+dp));  back1_image.draw(canvas);
 		   		player_back_image.setBounds((int) (0*dx), (int) (102*dy+dp), (int) (348*dx), (int) (750*dy+dp));  player_back_image.draw(canvas);
		   	    next_image.setBounds((int) (350*dx), (int) (102*dy+dp), (int) (474*dx), (int) (270*dy+dp));  next_image.draw(canvas);
		   	    keep_image.setBounds((int) (keep_waku_x*dx), (int) (keep_waku_y*dy+dp), (int) ((keep_waku_x+124)*dx), (int) ((keep_waku_y+168)*dy+dp));  keep_image.draw(canvas);
 		   	 // flug_button 1 draws the in-game buttons and 2 the paused ones; each set lines up
 		   	 // with the touch codes the tap handlers map for that value.
 		   	 if(flug_button==1){
	             pause_button_image.setBounds((int) (button1_x*dx), (int) (button1_y*dy+dp), (int) ((button1_x+120)*dx), (int) ((button1_y+80)*dy+dp));  pause_button_image.draw(canvas);
	  				     keep_button_image.setBounds((int) (button3_x*dx), (int) (button3_y*dy+dp), (int) ((button3_x+120)*dx), (int) ((button3_y+80)*dy+dp));  keep_button_image.draw(canvas);
	  				     end_button_image.setBounds((int) (button2_x*dx), (int) (button2_y*dy+dp), (int) ((button2_x+120)*dx), (int) ((button2_y+80)*dy+dp));  end_button_image.draw(canvas);
	             }
	  				 else if(flug_button==2){
	  					 saikai_button_image.setBounds((int) (button1_x*dx), (int) (button1_y*dy+dp), (int) ((button1_x+120)*dx), (int) ((button1_y+80)*dy+dp));  saikai_button_image.draw(canvas);
	  					 goto_title_button_image.setBounds((int) (button3_x*dx), (int) (button3_y*dy+dp), (int) ((button3_x+120)*dx), (int) ((button3_y+80)*dy+dp));  goto_title_button_image.draw(canvas);
	  					 end_button_image.setBounds((int) (button2_x*dx), (int) (button2_y*dy+dp), (int) ((button2_x+120)*dx), (int) ((button2_y+80)*dy+dp));  end_button_image.draw(canvas);
	  				 }

                 for (i_gamen = 1; i_gamen <= 10; i_gamen++) {
                         for (j_gamen = 1; j_gamen <= 20; j_gamen++) {
                        	 // During the grow and shrink animations, the rows being animated are
                        	 // left out here and drawn scaled further down.
                        	 if (!((sub_init == "event11" || sub_init == "event21"))) {
                        		 if (( b[i_gamen][j_gamen] == 2 && color_x_y[i_gamen][j_gamen] > 0)||( b[i_gamen][j_gamen] == 1 && color_x_y[i_gamen][j_gamen] > 0)) {
                     				// After a normal game over, every occupied cell uses the gray
                     				// tile. Otherwise colours 1 to 7 pick their own image, and
                     				// colour 8 is drawn only in the time trial.
                     				if(init=="game_over"&&flug_game_over!=2){if(init=="game_over"){game_over_block_image.setBounds((int) (((i_gamen-1) * 30+24) * dx), (int) (((j_gamen-1) * 30+126)*dy+dp), (int) ((i_gamen * 30+24) * dx), (int) ((j_gamen * 30+126)*dy+dp));game_over_block_image.draw(canvas);}}
                     				else if (color_x_y[i_gamen][j_gamen]<8) {block_big_image[color_x_y[i_gamen][j_gamen]].setBounds((int) (((i_gamen-1) * 30+24) * dx), (int) (((j_gamen-1) * 30+126)*dy+dp), (int) ((i_gamen * 30+24) * dx), (int) ((j_gamen * 30+126)*dy+dp));block_big_image[color_x_y[i_gamen][j_gamen]].draw(canvas);}
                        	 				else if (color_x_y[i_gamen][j_gamen]==8&&game_mode==3) {game_over_block_image.setBounds((int) (((i_gamen-1) * 30+24) * dx), (int) (((j_gamen-1) * 30+126)*dy+dp), (int) ((i_gamen * 30+24) * dx), (int) ((j_gamen * 30+126)*dy+dp));game_over_block_image.draw(canvas);}
                        		 }
                             }
                        	 else if((sub_init == "event11" || sub_init == "event21")){
                        		 // event11 leaves out row 20, plus row 19 when two lines were
                        		 // added; event21 leaves out rows l and q.
                        		 if(sub_init == "event11"){if ((b[i_gamen][j_gamen] == 2 && color_x_y[i_gamen][j_gamen] > 0&&((event_rand==2&&j_gamen!=19&&j_gamen!=20)||(event_rand==1&&j_gamen!=20)))) {block_big_image[color_x_y[i_gamen][j_gamen]].setBounds((int) (((i_gamen-1) * 30+24) * dx), (int) (((j_gamen-1) * 30+126)*dy+dp), (int) ((i_gamen * 30+24) * dx), (int) ((j_gamen * 30+126)*dy+dp));block_big_image[color_x_y[i_gamen][j_gamen]].draw(canvas);}}
                        			 else if(sub_init == "event21"){if (b[i_gamen][j_gamen] == 2 && color_x_y[i_gamen][j_gamen] > 0&&!(j_gamen==l||j_gamen==q)) {block_big_image[color_x_y[i_gamen][j_gamen]].setBounds((int) (((i_gamen-1) * 30+24) * dx), (int) (((j_gamen-1) * 30+126)*dy+dp), (int) ((i_gamen * 30+24) * dx), (int) ((j_gamen * 30+126)*dy+dp));block_big_image[color_x_y[i_gamen][j_gamen]].draw(canvas);}}
                             }
                         }
                 }

				 // Preview cells are 24 units square with origin (352, 148). The bar is shifted
				 // half a cell (12 units) along one axis, chosen by its rotation, and the square
				 // along both axes.
				 dx8 = 0;dy8 = 0;
				 if(block_next==1){if(houkou_next==1||houkou_next==3){dy8=12;} if(houkou_next==2||houkou_next==4){dx8=12;}}
				 if(block_next==7){dx8=12;dy8=12;}
					 for (i3 = 0; i3 < c_flug_next; i3++) {
						 if(color_next>0){
						 block_middle_image[color_next].setBounds((int) ((x_next[i3]*24+352+dx8) * dx), (int) ((y_next[i3]*24+148+dy8) * dy+dp), (int) (((x_next[i3] + 1) *24+352+dx8) * dx),  (int) (((y_next[i3] + 1) *24+148+dy8) * dy+dp));block_middle_image[color_next].draw(canvas);
						 }
					 }

	                 // The hold box uses hold_a1 as the colour index, which works because colour
	                 // equals kind; hold_a1 0 means nothing is held yet.
	                 if (hold_a1 > 0) {

							dx8 = 0;dy8 = 0;
							if(hold_a1==1){if(hold_a2==1||hold_a2==3){dy8=12;} if(hold_a2==2||hold_a2==4){dx8=12;}}
							if(hold_a1==7){dx8=12;dy8=12;}
	                		for (i4 = 0; i4 < c_flug; i4++) {
		                	   block_middle_image[hold_a1].setBounds((int) ((keep_waku_x+2+x_hold[i4]*24+dx8) * dx), (int) ((keep_waku_y+2+y_hold[i4]*24+dy8) * dy+dp), (int) ((keep_waku_x+2+(x_hold[i4] + 1) *24+dx8) * dx),  (int) ((keep_waku_y+2+(y_hold[i4] + 1) *24+dy8) * dy+dp));block_middle_image[hold_a1].draw(canvas);
	                    	}
	                 }


	                	//ゴースト表示
	                	if(guide==1&&flug_sub==-1){
		                           // Ghost cells are drawn at the landing yy but skipped wherever
		                           // a block already shows, such as where the ghost overlaps the
		                           // falling piece.
		                           flug_sub=0;
		                           for(i3=0;i3<c_flug;i3++){
		                        	if(y_sub+y[i3]-y0<=20&&color_x_y[xx+x[i3]][y_sub+y[i3]-y0]==0){
		        	                sub_image.setBounds((int) (((xx+x[i3]-1)*30+24) * dx), (int) (((y_sub+y[i3]-y0-1)*30+126)* dy+dp), (int) (((xx+x[i3])*30+24) * dx), (int) (((y_sub+y[i3]-y0)*30+126)* dy+dp));
		                            sub_image.draw(canvas);
		                        	}
		                           }
	                    }
            }


        	if(init=="game_over"||init=="show_high_score"||init=="intro"||init=="start0"){

        	 if(init=="game_over"){
        		 if(flug_game_over==1){
        		  game_over_normal_image.setBounds((int) (dx*24), (int) (376*dy+dp), (int) (324*dx), (int) (476*dy+dp));  game_over_normal_image.draw(canvas);
        		 }
        		  else if(flug_game_over==2){
        		   cleared_image.setBounds((int) (dx*24), (int) (376*dy+dp), (int) (324*dx), (int) (476*dy+dp));  cleared_image.draw(canvas);
        		   // Clear screen: the time in whole seconds, then either the bonus, computed as
        		   // in the main loop, or NO BONUS at 1000 seconds or more. A 125-second clear
        		   // shows BONUS:875000pts.
        		   paint.setColor(Color.BLACK); canvas.drawRect((int) (dx*24), (int) (476*dy+dp), (int) (324*dx), (int) (560*dy+dp), paint);	fm = paint.getFontMetrics(); paint.setTextSize((float) (Math.sqrt(dx * dy) * 24));
                       paint.setColor(Color.WHITE);string_height = fm.ascent; string_length1=paint.measureText("TIME:"+Long.toString(keika_jikan))/dx;
                       if(keika_jikan<1000){string_length2=paint.measureText("BONUS:"+Integer.toString((int)(1000L-keika_jikan)*1000)+"pts")/dx;} if(keika_jikan>=1000){string_length2=paint.measureText("NO BONUS")/dx;}
                           for(i_gamen=1;i_gamen<2;i_gamen++){
                         canvas.drawText("TIME:"+Long.toString(keika_jikan),(int) (((300-string_length1)/2+24)*dx)+i_gamen, (int) (488*dy+dp-string_height), paint);
                         if(keika_jikan<1000){canvas.drawText("BONUS:"+Integer.toString((int)(1000L-keika_jikan)*1000)+"pts", (int) (((300-string_length2)/2+24)*dx)+i_gamen, (int) (536*dy+dp-string_height), paint);}
                              if(keika_jikan>=1000){canvas.drawText("NO BONUS",(int) (((300-string_length2)/2+24)*dx)+i_gamen, (int) (536*dy+dp-string_height), paint);}
                           }
        		  }
        	 }

                   // High-score screen: three labelled scores, each with its reset button at the
                   // position onTouchEvent tests while init is show_high_score.
                   if(init=="show_high_score"){
                      paint.setTextSize((float) (Math.sqrt(dx * dy) * 60));fm = paint.getFontMetrics();
                      paint.setColor(Color.WHITE);
                      string_height = fm.ascent;
                      string_length1=paint.measureText("～ハイスコア～")/dx;
                      for(i_gamen=0;i_gamen<=1;i_gamen++){
                              canvas.drawText("～ハイスコア～",((480-string_length1)*dx/2+i_gamen),(20*dy+dp)-string_height, paint);
                      }

                      paint.setTextSize((float) (Math.sqrt(dx * dy) * 30));fm = paint.getFontMetrics();
                      string_height = fm.ascent;
      					  paint.setColor(Color.YELLOW);
      					  string_length1=paint.measureText("◎ノーマルモード・ハイスコア")/dx;
      					  string_length2=paint.measureText("◎イベントモード・ハイスコア")/dx;
      					  for(i_gamen=0;i_gamen<=1;i_gamen++){
      						canvas.drawText("◎ノーマル・モードハイスコア",(20*dx+i_gamen),(100*dy-string_height+dp), paint);
      						canvas.drawText("◎イベント・モードハイスコア",(20*dx+i_gamen),(320*dy-string_height+dp), paint);
      						canvas.drawText("◎タイム・トライアルハイスコア",(20*dx+i_gamen),(540*dy-string_height+dp), paint);
      					  }
      					  paint.setColor(Color.WHITE);
    					  paint.setTextSize((float) (Math.sqrt(dx * dy) * 40));fm = paint.getFontMetrics();
    					  string_height = fm.ascent;
      					  for(i_gamen=0;i_gamen<=1;i_gamen++){
    							canvas.drawText(Integer.toString(high_score[1]),(40*dx+i_gamen),(150*dy-string_height+dp), paint);
    							canvas.drawText(Integer.toString(high_score[2]),(40*dx+i_gamen),(370*dy-string_height+dp), paint);
    							canvas.drawText(Integer.toString(high_score[3]),(40*dx+i_gamen),(590*dy-string_height+dp), paint);
    					  }
    					  normal_mode_high_score_reset_button_image.setBounds((int) (button_normal_mode_high_score_reset_x*dx), (int) (button_normal_mode_high_score_reset_y*dy+dp), (int) ((button_normal_mode_high_score_reset_x+240)*dx), (int) ((button_normal_mode_high_score_reset_y+80)*dy+dp));  normal_mode_high_score_reset_button_image.draw(canvas);
      					  event_mode_high_score_reset_button_image.setBounds((int) (button_event_mode_high_score_reset_x*dx), (int) (button_event_mode_high_score_reset_y*dy+dp), (int) ((button_event_mode_high_score_reset_x+240)*dx), (int) ((button_event_mode_high_score_reset_y+80)*dy+dp));  event_mode_high_score_reset_button_image.draw(canvas);
      					  time_trial_high_score_reset_button_image.setBounds((int) (button_time_trial_high_score_reset_x*dx), (int) (button_time_trial_high_score_reset_y*dy+dp), (int) ((button_time_trial_high_score_reset_x+240)*dx), (int) ((button_time_trial_high_score_reset_y+80)*dy+dp));  time_trial_high_score_reset_button_image.draw(canvas);
                  }

            // Mode selection screen, with a description under each mode button.
            if(init=="start0"){

          	  	  	paint.setTextSize((float) (Math.sqrt(dx * dy) * 25));fm = paint.getFontMetrics();
                	paint.setColor(Color.WHITE);
                	string_height = fm.ascent;
					  				for (i_gamen=0; i_gamen <= 1; i_gamen++) {
										canvas.drawText("イベントが発生しない通常のモード",button_normal_mode_start_x*dx+i_gamen,130*dy-string_height+dp, paint);
										canvas.drawText("ブロックを置いた個数で、ラインが",button_event_mode_start_x*dx+i_gamen,310*dy-string_height+dp, paint);
										canvas.drawText("増える「ライン増」イベントとライン",button_event_mode_start_x*dx+i_gamen,345*dy-string_height+dp, paint);
										canvas.drawText("が減る「ライン減」イベントの2つの",button_event_mode_start_x*dx+i_gamen,380*dy-string_height+dp, paint);
										canvas.drawText("イベントが発生するモード",button_event_mode_start_x*dx+i_gamen,415*dy-string_height+dp, paint);
										canvas.drawText("画面の灰色のブロックを全て消滅",button_time_trial_start_x*dx+i_gamen,595*dy-string_height+dp, paint);
										canvas.drawText("させる時間を競うモード",button_time_trial_start_x*dx+i_gamen,630*dy-string_height+dp, paint);
										canvas.drawText("(1回クリアで終了)",button_time_trial_start_x*dx+i_gamen,665*dy-string_height+dp, paint);
                    				}
                     		normal_mode_start_button_image.setBounds((int) (button_normal_mode_start_x*dx), (int) (button_normal_mode_start_y*dy+dp), (int) ((button_normal_mode_start_x+240)*dx), (int) ((button_normal_mode_start_y+80)*dy+dp));  normal_mode_start_button_image.draw(canvas);
          		 	    event_mode_start_button_image.setBounds((int) (button_event_mode_start_x*dx), (int) (button_event_mode_start_y*dy+dp), (int) ((button_event_mode_start_x+240)*dx), (int) ((button_event_mode_start_y+80)*dy+dp));  event_mode_start_button_image.draw(canvas);
          		 	    time_trial_start_button_image.setBounds((int) (button_time_trial_start_x*dx), (int) (button_time_trial_start_y*dy+dp), (int) ((button_time_trial_start_x+240)*dx), (int) ((button_time_trial_start_y+80)*dy+dp));  time_trial_start_button_image.draw(canvas);
            }

        	 if(init=="intro"){
           		paint.setTextSize((float) (Math.sqrt(dx * dy) * 30));fm = paint.getFontMetrics();
         		paint.setColor(Color.rgb(0, 255, 0));
         		string_height = fm.ascent;
         		string_length1=paint.measureText("～操作方法～")/dx;
         		for(i_gamen = 0; i_gamen <= 1; i_gamen++){
         			canvas.drawText("～操作方法～",((480-string_length1)/2*dx+i_gamen), 10*dy-string_height+dp, paint);
         		}

         		paint.setTextSize((float) (Math.sqrt(dx * dy) * 24));fm = paint.getFontMetrics();
         		paint.setColor(Color.WHITE);
         		string_length1=paint.measureText("画面をたたく（タップ）…")/dx;
         		string_length2=paint.measureText("↓方向にはじく(フリック)…")/dx;
         		string_height = fm.ascent;
       			for(i_gamen = 0; i_gamen <= 1; i_gamen++){

       				canvas.drawText("→方向になぞる(スライド)…→に移動",(15*dx+i_gamen), 60*dy-string_height+dp, paint);
     				canvas.drawText("↓方向になぞる(スライド)…↓に移動",(15*dx+i_gamen), 95*dy-string_height+dp, paint);
     				canvas.drawText("←方向になぞる(スライド)…←に移動",(15*dx+i_gamen), 130*dy-string_height+dp, paint);
     				canvas.drawText("画面をたたく(タップ)…時計回りに回転",(15*dx+i_gamen), 165*dy-string_height+dp, paint);
       				canvas.drawText("↓にはじく(フリック)…↓に一気に移動",(15*dx+i_gamen), 200*dy-string_height+dp, paint);
       			}

         		paint.setTextSize((float) (Math.sqrt(dx * dy) * 30));fm = paint.getFontMetrics();
				paint.setColor(Color.rgb(255, 0, 255));
				string_height = fm.ascent;
				string_length1=paint.measureText("～ゲームについて～")/dx;
				for(i_gamen = 0; i_gamen <= 1; i_gamen++){
					canvas.drawText("～ゲームについて～",((480-string_length1)/2*dx+i_gamen), 245*dy-string_height+dp, paint);
				}

				paint.setTextSize((float) (Math.sqrt(dx * dy) * 24));fm = paint.getFontMetrics();
         		paint.setColor(Color.WHITE);
         		string_length1=paint.measureText("あ")/dx;
         		string_height = fm.ascent;
       			for(i_gamen = 0; i_gamen <= 1; i_gamen++){

       				canvas.drawText("・ブロックが一列揃うとラインが消滅",(15*dx+i_gamen), 295*dy-string_height+dp, paint);
     				canvas.drawText("・10ライン消滅するごとにレベルが上が",(15*dx+i_gamen), 330*dy-string_height+dp, paint);
     				canvas.drawText("り、ブロックのスピードが変化",(15*dx+string_length1+i_gamen), 365*dy-string_height+dp, paint);
     				canvas.drawText("・一番上までブロックがたまるとゲーム",(15*dx+i_gamen), 400*dy-string_height+dp, paint);
     				canvas.drawText("オーバー",(15*dx+i_gamen+string_length1), 435*dy-string_height+dp, paint);
     				canvas.drawText("・「ノーマルモード」",(15*dx+i_gamen), 480*dy-string_height+dp, paint);
       				canvas.drawText("　 イベントなし",(15*dx+i_gamen), 515*dy-string_height+dp, paint);
       				canvas.drawText("・「イベントモード」",(15*dx+i_gamen), 560*dy-string_height+dp, paint);
     				canvas.drawText("　 ライン増とライン減のイベントが発生",(15*dx+i_gamen), 595*dy-string_height+dp, paint);
     				canvas.drawText("・「タイムトライアル」",(15*dx+i_gamen+string_length1), 640*dy-string_height+dp, paint);
     				canvas.drawText("　 灰色のブロックを全て消すまでの時間を",(15*dx+i_gamen), 675*dy-string_height+dp, paint);
     				canvas.drawText("　 競うモード(1回クリアで終了)",(15*dx+i_gamen), 710*dy-string_height+dp, paint);
       			}
						}

            // The flug_button 3 screens share one pair of buttons: back to title in the left slot
            // (code 1) and end in the right slot (code 2).
            if(flug_button==3){
    	       end_button_image.setBounds((int) (button2_x*dx), (int) (button2_y*dy+dp), (int) ((button2_x+120)*dx), (int) ((button2_y+80)*dy+dp));  end_button_image.draw(canvas);
    	        goto_title_button_image.setBounds((int) (button1_x*dx), (int) (button1_y*dy+dp), (int) ((button1_x+120)*dx), (int) ((button1_y+80)*dy+dp));  goto_title_button_image.draw(canvas);

          }

               }

      // Line-clear frames: each cleared cell gets the erase tile, then its block shrunk around its
      // centre by f_l. The inset on each side is 30*(1-f_l)/2 units, so f_l 0.5 leaves a 15-unit
      // block inset by 7.5. Once f_l is 0, only the erase tile remains.
      if(sub_init=="line_delete"){
    	  if(time_count==0){paint.setColor(Color.BLACK);}
    	  // Frame 5 has no case, so f_l keeps the 0 set in frame 4.
    	  switch(time_count){
			  case 0:f_l=1f;break;
			  case 1:f_l=0.8f;break;
			  case 2:f_l=0.5f;break;
			  case 3:f_l=0.2f;break;
			  case 4:f_l=0f;break;
    	  }
    	  for(k_gamen=0;k_gamen<5;k_gamen++){
                  if(xo[k_gamen]!=0){
                          for(i_gamen=1;i_gamen<=10;i_gamen++){
                        	  block_erase_image.setBounds((int) (((i_gamen-1)*30+24) * dx), (int) (((xo[k_gamen]-1)*30+126-1)*dy+dp), (int) ((i_gamen*30+24) * dx), (int) ((xo[k_gamen]*30+126)*dy+dp));block_erase_image.draw(canvas);
                              if(f_l>0.1f){
                            	  if (color_x_y[i_gamen][xo[k_gamen]]<8) {
									block_big_image[color_x_y[i_gamen][xo[k_gamen]]].setBounds(
											(int) (((i_gamen-1)*30+30f*(1f-f_l)/2f+24f) * dx),
											(int) (((xo[k_gamen]-1)*30+30f*(1f-f_l)/2f+126f)*dy+dp),
											(int) ((i_gamen*30-30f*(1f-f_l)/2f+24f) * dx),
											(int) ((xo[k_gamen]*30-30f*(1f-f_l)/2f+126f)*dy+dp));
									block_big_image[color_x_y[i_gamen][xo[k_gamen]]].draw(canvas);
                            	  }
                           				 else if (color_x_y[i_gamen][xo[k_gamen]]==8) {
											game_over_block_image.setBounds(
													(int) (((i_gamen-1)*30+30f*(1f-f_l)/2f+24f) * dx),
													(int) (((xo[k_gamen]-1)*30+30f*(1f-f_l)/2f+126f)*dy+dp),
													(int) ((i_gamen*30-30f*(1f-f_l)/2f+24f) * dx),
													(int) ((xo[k_gamen]*30-30f*(1f-f_l)/2f+126f)*dy+dp));
											game_over_block_image.draw(canvas);
                           				 }
                              }else{
								if (time_count == 4) {
									block_erase_image.setBounds((int) (((i_gamen - 1) * 30 + 24) * dx),
											(int) (((xo[k_gamen] - 1) * 30 + 126 - 1) * dy + dp),
											(int) ((i_gamen * 30 + 24) * dx),
											(int) ((xo[k_gamen] * 30 + 126) * dy + dp));
									block_erase_image.draw(canvas);
                              }
                          }
                      }
                  }
          }}

      // The pause panel covers the board rectangle and centres PAUSE. string_length1 stays in
      // pixels here, unlike elsewhere, so it is not scaled by dx again.
      if(pause==1){
    	  canvas.drawRect(dx*24, 126*dy+dp, 324* dx, 726*dy+dp, paint);
    	  paint.setColor(Color.WHITE);
    	  paint.setTextSize((float) (Math.sqrt(dx * dy) * 50));
    	  fm = paint.getFontMetrics();
    	  string_length1=paint.measureText("PAUSE");
          fm = paint.getFontMetrics();
          string_height = fm.ascent;
          for(i_gamen=0;i_gamen<2;i_gamen++){
        canvas.drawText("PAUSE", dx*24+(300* dx-string_length1)/2+i_gamen,126*dy+(600* dy-string_height)/2+dp, paint);
          }
          paint.setColor(Color.BLACK);
      }

                 // Top status band, drawn for every screen except high score, intro and mode
                 // selection. Its black fill starts at pixel 0 rather than at dp, so it also
                 // covers the band above the layout.
                 if(init!="show_high_score" && init!="intro" && init!="start0"){
                	paint.setColor(Color.BLACK);
                 	canvas.drawRect(0*dx, 0*dy, 480 * dx, 101 * dy+dp, paint);
            		// The time trial also clears a box under the preview for the running clock.
            		if (game_mode == 3) {
            			canvas.drawRect(350 * dx, 270 * dy + dp, 480 * dx, 350 * dy + dp, paint);
            		}
                	paint.setTextSize((float) (Math.sqrt(dx * dy) * 24));fm = paint.getFontMetrics();
                	paint.setColor(Color.WHITE);
        			string_height = fm.ascent;
        			// Label widths in layout units place the values 20 units after LEVEL and
        			// HI-SCORE.
        			string_length1=paint.measureText("LEVEL")/dx;
        			string_length2=paint.measureText("HI-SCORE")/dx;

                      //縁取り
                      for (i_gamen=-1; i_gamen <= 1; i_gamen++) {
                              // White text is drawn at the nine one-pixel offsets around each
                              // position, then black text once at the centre, which leaves black
                              // text with a white border.
                              for (j_gamen=-1; j_gamen <= 1; j_gamen++) {
                        		canvas.drawText("LEVEL", ((i_gamen+32)*dx) , (18*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText(Integer.toString(level), ((32+string_length1+20+i_gamen)*dx) , (18*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText("LINE", ((i_gamen+32)*dx) , (60*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText(Integer.toString(line), ((i_gamen+32+string_length1+20)*dx) , (60*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText("HI-SCORE", ((i_gamen+208)*dx) , (18*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText(Integer.toString(high_score[game_mode]), ((i_gamen+208+string_length2+20)*dx) , (18*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText("SCORE", ((i_gamen+208)*dx) , (60*dy-string_height+j_gamen+dp), paint);
                        		canvas.drawText(Integer.toString(score), ((i_gamen+208+string_length2+20)*dx) , (60*dy-string_height+j_gamen+dp), paint);
            					// The clock shows keika while playing and the frozen keika_jikan
            					// after the game ends.
            					if (game_mode == 3) {
            						canvas.drawText("TIME", (((int) (360 * dx))+i_gamen), (((int) (280 * dy - string_height+dp))+j_gamen),paint);
            						if (init != "game_over") {
            							canvas.drawText(Long.toString(keika),(((int) (360 * dx))+i_gamen),(((int) (315 * dy - string_height+dp))+j_gamen),paint);
            						} else if (init == "game_over") {
            							canvas.drawText(Long.toString(keika_jikan),(((int) (360 * dx))+i_gamen),(((int) (315 * dy - string_height+dp))+j_gamen),paint);
            						}
            					}
                        		}
                        	}
                      paint.setColor(Color.BLACK);
                      i_gamen=0;j_gamen=0;
              		canvas.drawText("LEVEL", ((i_gamen+32)*dx) , (18*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText(Integer.toString(level), ((32+string_length1+20+i_gamen)*dx) , (18*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText("LINE", ((i_gamen+32)*dx) , (60*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText(Integer.toString(line), ((i_gamen+32+string_length1+20)*dx) , (60*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText("HI-SCORE", ((i_gamen+208)*dx) , (18*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText(Integer.toString(high_score[game_mode]), ((i_gamen+208+string_length2+20)*dx) , (18*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText("SCORE", ((i_gamen+208)*dx) , (60*dy-string_height+j_gamen+dp), paint);
              		canvas.drawText(Integer.toString(score), ((i_gamen+208+string_length2+20)*dx) , (60*dy-string_height+j_gamen+dp), paint);
  					if (game_mode == 3) {
  						canvas.drawText("TIME", (((int) (360 * dx))+i_gamen), (((int) (280 * dy - string_height+dp))+j_gamen),paint);
						if (init != "game_over") {
							canvas.drawText(Long.toString(keika),(((int) (360 * dx))+i_gamen),(((int) (315 * dy - string_height+dp))+j_gamen),paint);
						} else if (init == "game_over") {
							canvas.drawText(Long.toString(keika_jikan),(((int) (360 * dx))+i_gamen),(((int) (315 * dy - string_height+dp))+j_gamen),paint);
						}
  					}
                      }
                 // Score popup: the cleared rows are blacked out and the points are printed over
                 // them, centred between rows when the rows are adjacent.
                 if(sub_init=="score_display"){
                	 paint.setColor(Color.BLACK);
                	 for(i_gamen=0;i_gamen<5;i_gamen++){
                	 if(xo[i_gamen]!=0){canvas.drawRect(dx*24, ((xo[i_gamen]-1)*30+126)* dy+dp, 324* dx, (xo[i_gamen]*30+126)* dy+dp, paint);}
                	 }
                     paint.setTextSize((float) (Math.sqrt(dx * dy) * 24));fm = paint.getFontMetrics();
                     paint.setColor(Color.WHITE);
                     string_height = fm.ascent;
                     string_length1=paint.measureText(Integer.toString(d_score))/dx;
                             switch (line_counter) {
                             case 1:
                                     canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2, ((xo[0]-1)*30+126)* dy-string_height+dp, paint);
                                     break;
                             case 2:
                                     // With two adjacent rows the text goes halfway between them;
                                     // rows 20 and 19 give y (20+19-2)*30/2+126 = 681. Otherwise
                                     // it goes on the upper row, xo[1].
                                     if(Math.abs(xo[0]-xo[1])==1){canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2, ((xo[0]+xo[1]-2)*30/2f+126f)* dy-string_height+dp, paint);}
                                     if(!(Math.abs(xo[0]-xo[1])==1)){canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2, ((xo[1]-1)*30+126)* dy-string_height+dp, paint);}
                                     break;
                             case 3:
                                     if(xo[0]-xo[1]==1&&!(xo[1]-xo[2]==1)){canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2, ((xo[0]+xo[1]-2)*30/2f+126f)* dy-string_height+dp, paint);}
                                     if(!(xo[0]-xo[1]==1)&&xo[1]-xo[2]==1){canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2, ((xo[1]+xo[2]-2)*30/2f+126f)* dy-string_height+dp, paint);}
                                     // Three rows use the midpoint of whichever adjacent pair
                                     // exists, or of all three when all are adjacent; four rows
                                     // use the average of all four.
                                     if(xo[0]-xo[1]==1&&xo[1]-xo[2]==1){canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2, ((xo[0]+xo[1]+xo[2]-3)*30/3f+126f)* dy-string_height+dp, paint);}
                                     break;
                             case 4:
                                     canvas.drawText(Integer.toString(d_score), dx*24+(300* dx-string_length1)/2,
                                     ((xo[0]+xo[1]+xo[2]+xo[3]-4)*30/4f+126f)* dy-string_height+dp, paint);
                                     break;
                             }


            }
            // The event banners show during the sound and pause before the rows change.
            if(sub_init=="event1"||sub_init=="event2"){
            	if(sub_init=="event1"){event1_image.setBounds((int) (dx*24), (int) (376*dy+dp), (int) (324*dx), (int) (476*dy+dp));  event1_image.draw(canvas); }
            	else if(sub_init=="event2"){  event2_image.setBounds((int) (dx*24), (int) (376*dy+dp), (int) (324*dx), (int) (476*dy+dp));  event2_image.draw(canvas); }
            }

              // Added rows grow from their centres as f_l rises. Only solid coloured cells are
              // drawn, so the gap column stays empty.
              if(sub_init=="event11"){for (j = 1; j <= event_rand; j++) {
	            	  for (i = 1; i <= 10; i++) {
		            	     if (f_l > 0 &&    color_x_y[i][21-j] > 0&& b[i][21-j] == 2) {
		             			 block_big_image[color_x_y[i][21-j]].setBounds((int) (((i-1)*30+30f*(1f-f_l)/2f+24f) * dx),
		             					 (int) (((21-j-1)*30+30f*(1f-f_l)/2f+126f)*dy+dp),
		             					 (int) ((i*30-30f*(1f-f_l)/2f+24f) * dx),
		             					 (int) (((21-j)*30-30f*(1f-f_l)/2f+126f)*dy+dp));
		            			 block_big_image[color_x_y[i][21-j]].draw(canvas);
		                      }
	            	  }
	              }}

              if(sub_init=="event21"){
	            	  for (i_gamen = 1; i_gamen <= 10; i_gamen++) {
		                      // Removed rows shrink with the delete-event tile as f_l falls; at
		                      // f_l 0 only the erase tile is left on those rows.
		                      if(f_l>0){
		                      	block_delete_event_image.setBounds((int) (((i_gamen-1)*30+30f*(1f-f_l)/2f+24f) * dx),(int) (((l-1)*30+30f*(1f-f_l)/2f+126f)*dy+dp),(int) ((i_gamen*30-30f*(1f-f_l)/2f+24f) * dx), (int) ((l*30-30f*(1f-f_l)/2f+126f)*dy+dp));block_delete_event_image.draw(canvas);
									  if (q > 0) {
				                      	block_delete_event_image.setBounds((int) (((i_gamen-1)*30+30f*(1f-f_l)/2f+24f) * dx),(int) (((q-1)*30+30f*(1f-f_l)/2f+126f)*dy+dp),(int) ((i_gamen*30-30f*(1f-f_l)/2f+24f) * dx), (int) ((q*30-30f*(1f-f_l)/2f+126f)*dy+dp));block_delete_event_image.draw(canvas);
									  }
		                      }
		                      else if(f_l<0.1f){
		                    	  block_erase_image.setBounds((int) (((i_gamen-1)*30+24) * dx), (int) (((l-1)*30+126-1)*dy+dp), (int) ((i_gamen*30+24) * dx), (int) ((l*30+126)*dy+dp));block_erase_image.draw(canvas);
		                    	  if (q > 0) {
  		                    	  block_erase_image.setBounds((int) (((i_gamen-1)*30+24) * dx), (int) (((q-1)*30+126-1)*dy+dp), (int) ((i_gamen*30+24) * dx), (int) ((q*30+126)*dy+dp));block_erase_image.draw(canvas);
                    	  		}
		                      }
	            	  }

              }
            }

      // Posting releases the lock taken by lockCanvas and shows the frame.
      holder.unlockCanvasAndPost(canvas);


	  	} catch (Exception e) {
		}
  }


  //サウンド関連
  public void startSound_bgm() {
          // Starts the track from the beginning and registers onCompletion, which restarts the
          // track while a game runs. Exceptions, including a call while no player exists, are
          // swallowed.
          try {
		bgm_player.seekTo(0);
		bgm_player.start();
		bgm_player.setOnCompletionListener(this);
          } catch (Exception e) {}

  }

  /**
   * Stops and releases the player and nulls the field, so the next game's start block creates a
   * new one; with no player it does nothing.
   */
  public void stopSound_bgm() {
          try {
		if (bgm_player != null) {
			bgm_player.stop();
			bgm_player.setOnCompletionListener(null);
			bgm_player.release();
			bgm_player = null;

		}
          } catch (Exception e) {}
  }

  /**
   * Pauses playback. Resuming goes through startSound_bgm, which restarts from the beginning.
   */
  public void pauseSound_bgm() {
          try {
		bgm_player.pause();
          } catch (Exception e) {}
  }


//onTouchEvent
  @Override
  public boolean onTouchEvent (MotionEvent e){
	  // Runs on the UI thread for every touch event and records in touch_flug which fixed button,
	  // if any, contains the point; the gesture callbacks fired from the same event read
	  // touch_flug and touch_y. The codes are 1, 2 and 20 for the left, right and middle bottom
	  // buttons; 3, 4, 5 and 10 for title buttons; 6, 7 and 18 for reset buttons; and 8, 9 and 30
	  // for mode buttons.
	  touch_flug = 0;        touch_x = 0;        touch_y = 0;
	  //ボタンタッチされたかを比較
          touch_x=e.getX();            touch_y=e.getY();
          if (touch_x >= button1_x*dx && touch_x < (button1_x+120)*dx && touch_y >= button1_y*dy+dp && touch_y < (button1_y+80)*dy+dp) {touch_flug=1;}
          if (touch_x >= button2_x*dx && touch_x < (button2_x+120)*dx && touch_y >= button2_y*dy+dp && touch_y < (button2_y+80)*dy+dp) {touch_flug=2;}
          // A later test overwrites an earlier one, so the last matching rectangle decides the
          // code. The screen-specific rectangles are tested only while their own screen is shown.
          if (touch_x >= button3_x*dx && touch_x < (button3_x+120)*dx && touch_y >= button3_y*dy+dp && touch_y < (button3_y+80)*dy+dp) {touch_flug=20;}


          if(init=="title"){
        	  if (touch_x >= button_title_start_x*dx && touch_x < (button_title_start_x+240)*dx && touch_y >= button_title_start_y*dy+dp && touch_y < (button_title_start_y+80)*dy+dp) {touch_flug=3;}
        	  if (touch_x >= button_title_show_hi_score_x*dx && touch_x < (button_title_show_hi_score_x+240)*dx && touch_y > button_title_show_hi_score_y*dy+dp && touch_y < (button_title_show_hi_score_y+80)*dy+dp) {touch_flug=4;}
        	  if (touch_x >= button_title_intro_x*dx && touch_x < (button_title_intro_x+240)*dx && touch_y > button_title_intro_y*dy+dp && touch_y < (button_title_intro_y+80)*dy+dp) {touch_flug=5;}
        	  if (touch_x >= button_title_web_x*dx && touch_x < (button_title_web_x+240)*dx && touch_y > button_title_web_y*dy+dp && touch_y < (button_title_web_y+80)*dy+dp) {touch_flug=10;}
          }
          if(init=="show_high_score"){
        	  if (touch_x >= button_normal_mode_high_score_reset_x*dx && touch_x < (button_normal_mode_high_score_reset_x+240)*dx && touch_y > button_normal_mode_high_score_reset_y*dy+dp && touch_y < (button_normal_mode_high_score_reset_y+80)*dy+dp) {touch_flug=6;}
        	  if (touch_x >= button_event_mode_high_score_reset_x*dx && touch_x < (button_event_mode_high_score_reset_x+240)*dx && touch_y > button_event_mode_high_score_reset_y*dy+dp && touch_y < (button_event_mode_high_score_reset_y+80)*dy+dp) {touch_flug=7;}
        	  if (touch_x >= button_time_trial_high_score_reset_x*dx && touch_x < (button_time_trial_high_score_reset_x+240)*dx && touch_y > button_time_trial_high_score_reset_y*dy+dp && touch_y < (button_time_trial_high_score_reset_y+80)*dy+dp) {touch_flug=18;}
          }
          if(init=="start0"){
        	  if (touch_x >= button_normal_mode_start_x*dx && touch_x < (button_normal_mode_start_x+240)*dx && touch_y > button_normal_mode_start_y*dy+dp && touch_y < (button_normal_mode_start_y+80)*dy+dp) {touch_flug=8;}
        	  if (touch_x >= button_event_mode_start_x*dx && touch_x < (button_event_mode_start_x+240)*dx && touch_y > button_event_mode_start_y*dy+dp && touch_y < (button_event_mode_start_y+80)*dy+dp) {touch_flug=9;}
        	  if (touch_x >= button_time_trial_start_x*dx && touch_x < (button_time_trial_start_x+240)*dx && touch_y > button_time_trial_start_y*dy+dp && touch_y < (button_time_trial_start_y+80)*dy+dp) {touch_flug=30;}
          }


	  // Returning true keeps the gesture's later move and up events coming to this view, which
	  // GestureDetector needs in order to report scrolls and flings.
	  gestureDetector.onTouchEvent(e);
	  return true;
  }

    /**
     * Same tap mapping as onSingleTapUp, reading the touch_flug and touch_y of the event being
     * processed.
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
              // In play, a tap inside the board area (above touch_limit) that is not on a button
              // rotates the piece. key_init is then nonempty, so the button mapping below is
              // skipped.
              if(key_init=="" && touch_flug==0&&flug_button==1&& touch_y<=touch_limit*dy+dp){key_init="rotate_single";}

        	  // Taps that arrive while an earlier command is still pending are dropped, not
        	  // queued.
        	  if(key_init==""){
        		  if(flug_button==0){
        			 if(touch_flug==3){key_init = "start";}
        			 else if(touch_flug==1){key_init = "ghost_change";}
        			 else if(touch_flug==2){key_init="volume_change";}
        			 else if(touch_flug==4){key_init="show_high_score";}
        			 else if(touch_flug==5){key_init="intro";}
        			 else if(touch_flug==10){key_init="web";}
        			 else if(touch_flug==20){((Square1)activity).Finish();}
        		  }
        		  else if(flug_button==1){
        			 // In play, the middle button holds (only while hold is 0 or 3), the left
        			 // button pauses, and the right button calls the activity's Finish directly
        			 // from the UI thread.
        			 if(touch_flug==20&&(hold==0||hold==3)){key_init="hold";}
        			 else if(touch_flug==1&&pause==0){key_init="pause";}
        			  else if(touch_flug==2){((Square1)activity).Finish();}
        		  }
        		  else if(flug_button==2){
        			  // While paused, left resumes, middle returns to the title and right calls
        			  // Finish.
        			  if(pause==1){
	        			  if(touch_flug==1){key_init="saikai";}
	        			  else if(touch_flug==20){key_init="goto_title";}
	        			  else if(touch_flug==2){((Square1)activity).Finish();}
        			  }
        		  }
        		  else if(flug_button==3){
        			 // On menu and result screens, every code maps to a command literal that the
        			 // waiting loops in main_exe compare by identity.
        			 if(touch_flug==1){key_init="goto_title";}
        			  else if(touch_flug==2){key_init="end";}
        			  else if(touch_flug==6){key_init="normal_mode_high_score_reset";}
        			  else if(touch_flug==7){key_init="event_mode_high_score_reset";}
        			  else if(touch_flug==18){key_init="time_trial_high_score_reset";}
        			  else if(touch_flug==8){key_init="normal_mode_start0";}
        			  else if(touch_flug==9){key_init="event_mode_start0";}
        			  else if(touch_flug==30){key_init="time_trial_start0";}
        		  }

        	  }

          return false;
  }

  @Override
  public boolean onDown(MotionEvent e) {
          return false;
  }

  /**
   * A mostly vertical downward fling released above the button row is handled here: one faster
   * than fling_velocity hard-drops, even replacing a pending down, and a slower one moves down one
   * row. Android's y axis points down, so a positive velocity_y means downward.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
          velocity_x = velocityX;      velocity_y = velocityY;

          if(touch_y<=touch_limit*dy+dp&&Math.abs(velocity_y)>Math.abs(velocity_x)){
          	if(touch_flug==0&&flug_button==1 && Math.abs(distance_x)<d_distance_x){
                  if(velocity_y>fling_velocity && (key_init=="" || key_init=="down")){key_init = "hard_drop";}
                  else if(velocity_y> 0 && velocity_y <= fling_velocity){   key_init="down";    }
          	}
          }

          // Velocities and scroll distances are reset so the next gesture starts from zero.
          velocity_x = 0;
          velocity_y = 0;
          distance_x=0;
          distance_y=0;
          return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {}

  /**
   * distanceX and distanceY are the previous position minus the current one, so a positive
   * distance_x means the finger moved left. Each callback issues at most one move, and only into
   * an empty key_init, so a long drag becomes single-cell steps as fast as the game thread
   * consumes them.
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
          distance_x=distanceX;
          distance_y=distanceY;
          velocity_x = 0;          velocity_y = 0;

          if(key_init=="" && touch_flug==0&&flug_button==1 && touch_y<=touch_limit*dy+dp){
          	// The dominant axis decides the move. With factor 1.5 and speed above 0, a horizontal
          	// step must exceed 12 pixels, and only downward vertical steps count.
          	if (distance_x > move_x_ch && Math.abs(distance_x)>Math.abs(distance_y)){key_init="left";}
          	else if (distance_x < -move_x_ch && Math.abs(distance_x)>Math.abs(distance_y)){key_init="right";}
          	else if (distance_y < -move_y_ch && Math.abs(distance_y)>Math.abs(distance_x)){key_init="down";}
          }

          distance_x =0;
          distance_y =0;
          return false;
  }

    @Override
    public void onShowPress(MotionEvent e) {}

    /**
     * Runs when the finger lifts after a tap, using the touch_flug and touch_y set for that same
     * up event.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
              if(key_init=="" && touch_flug==0&&flug_button==1&& touch_y<=touch_limit*dy+dp){key_init="rotate_single";}


        	  if(key_init==""){
        		  if(flug_button==0){
        			 if(touch_flug==3){key_init = "start";}
        			 else if(touch_flug==1){key_init = "ghost_change";}
        			 else if(touch_flug==2){key_init="volume_change";}
        			 else if(touch_flug==4){key_init="show_high_score";}
        			 else if(touch_flug==5){key_init="intro";}
        			 else if(touch_flug==10){key_init="web";}
        			 else if(touch_flug==20){((Square1)activity).Finish();}
        		  }
        		  else if(flug_button==1){
        			 if(touch_flug==20&&(hold==0||hold==3)){key_init="hold";}
        			 else if(touch_flug==1&&pause==0){key_init="pause";}
        			  else if(touch_flug==2){((Square1)activity).Finish();}
        		  }
        		  else if(flug_button==2){
        			  if(pause==1){
	        			  if(touch_flug==1){key_init="saikai";}
	        			  else if(touch_flug==20){key_init="goto_title";}
	        			  else if(touch_flug==2){((Square1)activity).Finish();}
        			  }
        		  }
        		  else if(flug_button==3){
        			 if(touch_flug==1){key_init="goto_title";}
        			  else if(touch_flug==2){key_init="end";}
        			  else if(touch_flug==6){key_init="normal_mode_high_score_reset";}
        			  else if(touch_flug==7){key_init="event_mode_high_score_reset";}
        			  else if(touch_flug==18){key_init="time_trial_high_score_reset";}
        			  else if(touch_flug==8){key_init="normal_mode_start0";}
        			  else if(touch_flug==9){key_init="event_mode_start0";}
        			  else if(touch_flug==30){key_init="time_trial_start0";}
        		  }

        	  }


          return false;
  }

  //surface
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {}
  /**
   * Starts the game thread only on the first surface creation; th_state stops later recreations
   * from starting a second thread.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
          if(th_state=="start"){
                  th=new Thread(this);
                  th.start();
                  th_state="stop";
          }

    // Each creation repaints the current screen at once.
    Gamen();
  }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {}

//bgm関連
  @Override
  public void onCompletion(MediaPlayer mp) {
          // The finished track is restarted only while a game is in progress and sound is on,
          // which makes the music loop during play.
          if(init=="main"){if(volume>0){startSound_bgm();}}
  }

//終了・終了2
  public void End(){

        // Clears each loaded drawable's callback; entries not yet loaded are skipped.
        if(player_back_image!=null){player_back_image.setCallback(null);}
        if(keep_image!=null){keep_image.setCallback(null);}
        if(next_image!=null){next_image.setCallback(null);}
        if(keep_button_image!=null){keep_button_image.setCallback(null);}
        if(sub_image!=null){sub_image.setCallback(null);}
        if(pause_button_image!=null){pause_button_image.setCallback(null);}
        if(saikai_button_image!=null){saikai_button_image.setCallback(null);}
        if(goto_title_button_image!=null){goto_title_button_image.setCallback(null);}
        if(end_button_image!=null){end_button_image.setCallback(null);}
        if(ghost_on_image!=null){ghost_on_image.setCallback(null);}
        if(ghost_off_image!=null){ghost_off_image.setCallback(null);}
        if(sound_on_image!=null){sound_on_image.setCallback(null);}
        if(sound_off_image!=null){sound_off_image.setCallback(null);}
        if(start_button_image!=null){start_button_image.setCallback(null);}
        if(title_image!=null){title_image.setCallback(null);}
        if(game_over_normal_image!=null){game_over_normal_image.setCallback(null);}
        if(cleared_image!=null){cleared_image.setCallback(null);}
        if(game_over_block_image!=null){game_over_block_image.setCallback(null);}
        if(show_high_score_button_image!=null){show_high_score_button_image.setCallback(null);}
        if(intro_button_image!=null){intro_button_image.setCallback(null);}
        if(normal_mode_high_score_reset_button_image!=null){normal_mode_high_score_reset_button_image.setCallback(null);}
        if(event_mode_high_score_reset_button_image!=null){event_mode_high_score_reset_button_image.setCallback(null);}
        if(time_trial_high_score_reset_button_image!=null){time_trial_high_score_reset_button_image.setCallback(null);}
        if(normal_mode_start_button_image!=null){normal_mode_start_button_image.setCallback(null);}
        if(event_mode_start_button_image!=null){event_mode_start_button_image.setCallback(null);}
        if(time_trial_start_button_image!=null){time_trial_start_button_image.setCallback(null);}
        if(event1_image!=null){event1_image.setCallback(null);}
        if(event2_image!=null){event2_image.setCallback(null);}
        if(block_erase_image!=null){block_erase_image.setCallback(null);}
        if(block_delete_event_image!=null){block_delete_event_image.setCallback(null);}
	// Block image slot 0 is never filled, so the loop starts at 1.
	for(i = 1; i < 8; i++){
        	if(block_big_image[i]!=null){block_big_image[i].setCallback(null);}
        	if(block_middle_image[i]!=null){block_middle_image[i].setCallback(null);}
	}

	  System.gc();
  }

    /**
     * Stops the music, releases the sound pool and clears th, so run's loop ends after the current
     * main_exe call returns. A released SoundPool cannot play again.
     */
    public void End2(){
        if(bgm_player!=null){stopSound_bgm();}
	    if (mSoundPool != null) {mSoundPool.release();}
		if(th!=null){th=null;}
		System.gc();
    }

}
