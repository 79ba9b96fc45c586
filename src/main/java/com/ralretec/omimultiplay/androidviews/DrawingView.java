package com.ralretec.omimultiplay.androidviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.ralretec.omimultiplay.PaintRoom;
import com.ralretec.omimultiplay.R;

/**
 * Holds up to 1000 strokes at once, indexed by sense. Slot i uses mPaint[i], mPath[i], mX[i] and
 * mY[i]. Only mPaint[0] is created here, so mPath[sense] and any other paint must be filled before
 * that sense draws.
 */
public class DrawingView extends View {

    public Paint mPaint[]=new Paint[1000];

    public static final int DRAW_DEF=0;
    public static final int DRAW_PATTERN=4;

    /**
     * touch_move and touch_up change paths only in DRAW_DEF. In DO_NOTHING, onDraw also skips the
     * live paths and shows just the committed bitmap.
     */
    public static final int DO_NOTHING_IN_PATTERN=-2;
    public static final int DO_NOTHING=-1;

    private int draw_mode=DRAW_DEF;

    public boolean black_mode=false;

    public Path mPath[]=new Path[1000];

    public float mX[]=new float[1000],mY[]=new float[1000],mirror_x[]=new float[1000],mirror_y[]=new float[1000];
    public int gcolor;

    public int crad=10; //holds the current  radious set by user

    public int thik=5; //the normal pen thickness

    private Canvas mCanvas;
    private Bitmap mBitmap;
    private Paint mBitmapPaint;

    Context context;
    private static final float TOUCH_TOLERANCE = 1f;

    public Canvas getCanvas(){
        return mCanvas;
    }

    public Bitmap getBitmap(){
        return mBitmap;
    }

    public DrawingView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        gcolor=getResources().getColor(R.color.colorPrimaryDark);
        mPaint[0] = new Paint();
        mPaint[0].setAntiAlias(true);
        mPaint[0].setDither(true);
        mPaint[0].setColor(gcolor);//this the main color
        mPaint[0].setStyle(Paint.Style.STROKE);
        mPaint[0].setStrokeJoin(Paint.Join.ROUND);
        mPaint[0].setStrokeCap(Paint.Cap.ROUND);
        mPaint[0].setStrokeWidth(thik);
    }

    /**
     * Fills the whole bitmap black or white. Before onSizeChanged has created the canvas it draws
     * nothing and returns null.
     */
    public Canvas reset(){
            if (mCanvas!=null){

                    Paint p=new Paint();

                if (black_mode){
                    p.setColor(Color.rgb(0,0,0));
                }else{
                    p.setColor(Color.rgb(255,255,255));
                }
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                mCanvas.drawRect(0, 0, getWidth(), getHeight(), p);

            }
        return mCanvas;
    }

    public void setDrawMode(int mode){
        draw_mode=mode;
    }

    public int getDrawMode(){
        return draw_mode;
    }

    /**
     * A String is parsed as a colour such as "#FF0000", and an Integer is used as an ARGB value.
     * Other types are ignored. index must point at a paint that is not null.
     */
    public void setColor(Object c,int index){//this method binds the preset color
            //index is the position in mPaint of the paint to change
            if (c instanceof String) {
                gcolor = Color.parseColor(c.toString());
                mPaint[index].setColor(gcolor);
            } else if (c instanceof Integer) {
                gcolor = Integer.parseInt(c.toString());
                mPaint[index].setColor(gcolor);
            }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap is made on every size change, so earlier drawing is discarded and the
        // background is refilled.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The committed strokes live in mBitmap, and paths still in progress are drawn on top of
        // it.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (draw_mode !=DO_NOTHING) { //if rub mode has not been actived



            for (int i = 0; i < mPath.length; i++) {
                Path path = mPath[i];
                Paint paint = mPaint[i];
                if ((path != null) & (paint != null)) {
                    canvas.drawPath(path, paint);
                }
            }

        }
    }

    private void touch_start(float x, float y,int sense) {
        //sense is the identifier
        mPaint[sense].setStrokeWidth(crad); //force the stroke thickness
        // -1 is opaque white, drawn 100 wide. Any other colour is drawn thik wide.
        if (mPaint[sense].getColor()==Color.WHITE){//-1 is white color
            mPaint[sense].setStrokeWidth(100);
        }else { //if its any other color
            mPaint[sense].setStrokeWidth(thik); // in this case the paint takes the default stroke size
        }
        mPath[sense].reset();
        mPath[sense].moveTo(x, y);
        mX[sense] = x;
        mY[sense] = y;

    }
    private void touch_move(float x, float y,int sense) {
        if (draw_mode==DRAW_DEF) { //if rub mode has not been actived yet
            Log.w("drraw move",x+"  "+y+" "+mX[sense]+" "+mY[sense]+" "+sense);
            float dx = Math.abs(x - mX[sense]);
            float dy = Math.abs(y - mY[sense]);
            // Moves under 1 pixel on both axes are dropped, and the last point stays where it was.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // The last point is the control point and the midpoint is the end point. From
                // (0,0) toward (10,4) the curve ends at (5,2).
                mPath[sense].quadTo(mX[sense], mY[sense], (x + mX[sense]) / 2, (y + mY[sense]) / 2);
                mX[sense] = x;
                mY[sense] = y;
            }
        }
    }

    private void touch_up(int sense) {
        //sense is the identifier
        if (draw_mode==DRAW_DEF) { //if rub mode has not been actived yet
            Log.w("drraw up",mX[sense]+" "+mY[sense]+" "+sense);
            // The path is finished, baked into the bitmap, then reset so onDraw does not draw it a
            // second time.
            mPath[sense].lineTo(mX[sense], mY[sense]);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath[sense], mPaint[sense]);
            mPath[sense].reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        try {
            // The calling thread is blocked for 10 ms on every touch event.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // getAction includes the pointer-index bits, so secondary-pointer events match no case and
        // are not sent.
        int code = event.getAction();
        //the touch is only sent to firebase, drawing happens through manuallyDraw
        switch (code) {
            case MotionEvent.ACTION_DOWN:
                // Sent as "code@@x@@y", for example "2@@120.5@@88.0" for a move. Each setValue
                // replaces the previous act, so listeners see only the latest event. ufirename
                // must be set first.
                ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename).child("act").setValue(  code+ "@@" +x+ "@@" +y);
                break;
            case MotionEvent.ACTION_MOVE:
                ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename).child("act").setValue(  code+ "@@" +x+ "@@" +y);
                break;
            case MotionEvent.ACTION_UP:
                ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename).child("act").setValue(  code+ "@@" +x+ "@@" +y);
                break;
        }
        return true;//this means we have handled the event here
    }
    /**
     * Replays one remote event on slot sense, which must be from 0 to 999.
     */
    public void manuallyDraw(int code,float x,float y,int sense){
        //code is the action code like Down, Move, Up
        //x and y is the drawing cordinate
        //sense is the identifier of the pointer to be used
        switch (code) {
            case MotionEvent.ACTION_DOWN:
                if (sense==0) { //id 0 is the main pointer
                    // Only the main pointer publishes PaintRoom.color, and only when a stroke
                    // starts.
                    ServerSide.dbRef.child(GlobalDetails.server).child("paint_room").child(GlobalDetails.ufirename).child("color").setValue(PaintRoom.color);
                }
                touch_start(x,y,sense);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x,y,sense);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up(sense);
                invalidate();
                break;
        }
    }
}
