/*
 * Shows a photo whose file path comes from the launching intent, lets the user drag or fling it,
 * and sends it once it ends up far enough off screen or when the send button is pressed. Touches
 * go to the gesture detector first: a fling animates the image and adds its distance to the shared
 * matrix, and the send check runs when the animation ends. A drag moves the matrix directly and is
 * checked on finger up. Sending decodes the file again, compresses it to JPEG on a background
 * task, hands the bytes to home.myConnector, records history and closes the activity.
 */
package dalsalio.cloud8studios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class sendphoto extends Activity implements View.OnTouchListener { 
	String imagePath = null;
	private boolean isMoving = false;
 	/**
 	 * matrix is the live image transform used by dragging, the fling and centering. savedMatrix
 	 * keeps the transform from ACTION_DOWN so each move is applied from that base instead of
 	 * piling up.
 	 */
 	Matrix matrix = new Matrix();	
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	//GestureDetector for taking care of fling detection:
	private GestureDetector gestureDetector;
	/**
	 * These are the preview bitmap's display size. setPhoto recomputes only one of them, so the
	 * other stays 300, and both feed centering and the off-screen test.
	 */
	int imageWidth = 300;
	int imageHeight = 300;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.sendphoto);
        setPhoto();
        this.gestureDetector = new GestureDetector(new MyGestureDetector());
        ImageView vImg = (ImageView) findViewById(R.id.imageView1);
        vImg.setOnTouchListener(this);        
    }//onCreate
	
	
	public boolean onTouch(View v, MotionEvent event) {
		//has to check again because clicking on the picture changes the state back to default
		ImageView view = (ImageView) v;
		if(view.getScaleType().equals(ImageView.ScaleType.MATRIX) == false){
			view.setScaleType(ImageView.ScaleType.MATRIX);
			//reset the image to the center of the screen
			ResetImageToCenter();
		}//if

		//check if gesture detection handled the touch, if not then use default ones below.
		//(NOTE: This had to have a !...if the gesture detected was handled then the behavior below is disabled)
		if(!this.gestureDetector.onTouchEvent(event))
		{
			// Masking strips the pointer index, so a second finger lifting still matches
			// ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				{
					start.set(event.getX(), event.getY());
					    savedMatrix.set(matrix);
	
					isMoving = true;
				}
				break;	
	            case MotionEvent.ACTION_UP: 
	            case MotionEvent.ACTION_POINTER_UP: 
	            {
	            	isMoving = false;
	            	
	            	//check if photo is qualified to send
	            	SendPhotoIfQualified();
	            }
	            break; 	            
	            case MotionEvent.ACTION_MOVE:
	            {
	            	if (isMoving) {
	            		matrix.set(savedMatrix);
	            		// The offset is measured from the down point, so dragging 40 px right and
	            		// then 10 px back gives a net 30 however many MOVE events arrived. The int
	            		// cast drops sub-pixel motion.
	            		int vDX = (int)(event.getX() - start.x);
	            		int vDY = (int)(event.getY() - start.y);
	            		
	            		matrix.postTranslate(vDX, vDY);
	            	}	            	
	            }
	            break;
			}//case
			// This runs after every event the detector did not take, so the view always shows the
			// current matrix.
			view.setImageMatrix(matrix);
		}//if
	    // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
	    return true; // indicate event was handled
	}//onTouch
	
	private void setPhoto()
	{
    	if(getIntent().getExtras() != null)
    	{
    		ImageView img1 = (ImageView) this.findViewById (R.id.imageView1);
    		imagePath = getIntent().getExtras().getString("imagePath");

    		  BitmapFactory.Options options=new BitmapFactory.Options();
    		  // A sample size of 4 decodes at a quarter of the width and height, which is enough
    		  // for the preview.
    		  options.inSampleSize = 4;
    		  Bitmap b = BitmapFactory.decodeFile(imagePath, options);
    		  
  			  int w = b.getWidth();
  			  int h = b.getHeight();
              // For 800x600 the ratio is 1.33, and 800*1.33≈1066 is clamped to 400, giving
              // 400x300. For 600x800 the ratio is 0.75, 800/0.75≈1066 becomes 400, giving 300x400.
              // For 150x100 the result 225 is raised to 250.
              float ratio = (float) w/h;
              if(ratio >= 1)
              {
            	  imageWidth = (int) Math.max(Math.min(w*ratio,400),250);
              }//if
              else
            	  imageHeight = (int) Math.max(Math.min(h/ratio,400),250);
    		  
  			  Bitmap newB = Bitmap.createScaledBitmap (b, imageWidth, imageHeight, false); 			  
    		  img1.setImageBitmap(newB);
    		  // createScaledBitmap hands back b itself when the size already matches, and that one is shown.
    		  if (newB != b) b.recycle();
    	}//if
    	else
    	{
    		Toast.makeText(getBaseContext(), "ERROR: Didn't find photo to load.",
				      Toast.LENGTH_LONG).show();    		
    	}//else
	}//setPhoto
	
	public void AnimateImage(float xVel, float yVel)
	{
		// The animation moves the drawn view by the fling distance. fillAfter holds it there until
		// onAnimationEnd clears it and applies the matrix instead.
		Animation ani = new TranslateAnimation(0, xVel, 0, yVel);
		ani.setDuration(150);
		ani.setInterpolator(new AccelerateInterpolator(.3f));
		ani.setFillAfter(true);
		MyAnimationListener listener = new MyAnimationListener();
		ani.setAnimationListener(listener);
		ImageView img1 = (ImageView) findViewById(R.id.imageView1);
		img1.startAnimation(ani);
		// The image matrix takes the fling's distance too, for the off-screen check at the end.
		matrix.postTranslate(xVel, yVel);
	}//AnimateImage
	
	public boolean IsImageSufficientlyOffScreen(){
		boolean bResult = false;
		ImageView img1 = (ImageView) findViewById(R.id.imageView1);
		// The values come from the view's image matrix, which holds only a translation here. Index
		// 2 is the x translation and index 5 is the y translation.
		Matrix imgMatrix = img1.getImageMatrix();
	    float[] values = new float[9];
	    imgMatrix.getValues(values);
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout1);
	    
	    Rect rect = new Rect();
	    layout.getDrawingRect(rect);
	    
	    int x = (int) values[2];
	    int y = (int) values[5];
	    
	    // The result is true when the image sticks out past any edge by more than a third of its
	    // size. With imageWidth 400 and rect 0..480, x=-150 gives 150>133, which is true. x=200
	    // gives 400+200-480=120, which is false.
	    int oneThirdWidth = imageWidth/3;
	    int oneThirdHeight = imageHeight/3;
	    
	    //check the x position
	    if(x < rect.left && Math.abs(x) > oneThirdWidth)
	    {
	    	bResult = true;
	    }//if
	    else if(y < rect.top && Math.abs(y) > oneThirdHeight)
	    {
	    	bResult = true;
	    }//else if
	    else if(imageWidth + x > rect.right && imageWidth + x - rect.right > oneThirdWidth)
	    {
	    	bResult = true;
	    }//else if
	    else if(imageHeight + y > rect.bottom && imageHeight + y - rect.bottom > oneThirdHeight)
	    {
	    	bResult = true;
	    }//else if
	    
	    	    
	    return bResult;
	}//IsImageSufficientlyOffScreen
	
	public void SendPhotoIfQualified()
	{
		if(IsImageSufficientlyOffScreen())
		{
			sendPhoto();
		}//if
	}//SendPhotoIfQualified
	
	public void ResetImageToCenter()
	{
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout1);		    
	    Rect rect = new Rect();
	    layout.getDrawingRect(rect);
	    
		// Integer division runs before the float conversion. For rect.right 480 and imageWidth 400
		// the left offset is 40.
		float imgPosX = (rect.right - imageWidth)/2;
		float imgPosY = (rect.bottom - imageHeight)/2;
        ImageView img1 = (ImageView) findViewById(R.id.imageView1);
        // The ImageView covers the whole layout rect, so matrix offsets are measured from the
        // layout's origin.
        img1.layout (rect.left, rect.top, rect.right, rect.bottom);		        
      
        float[] values = { 1.0f, 0, imgPosX
                         , 0, 1.0f, imgPosY
                         , 0, 0, 1.0f };
        matrix.setValues(values);                         
        img1.setImageMatrix(matrix);
	}
	
	 public void sendBtnOnClick(View v) {
		 // Sends whatever the image's position.
		 sendPhoto();
	 }//sendBtnOnClick
     
     private void sendPhoto(){
    	 // doInBackground ignores the string argument.
    	 new SendPhoto().execute("");
     }//sendPhoto
     
     public void CloseActivity()
     {
    	this.finish();
     }//CloseActivity
     
     class MyAnimationListener implements Animation.AnimationListener{

    	@Override
 		public void onAnimationEnd(Animation arg0) {
 			// A fling moves the image by animation instead of by ACTION_UP handling, so the send
 			// check runs once the animation ends, on the matrix that now holds the fling.
 			ImageView img1 = (ImageView) findViewById(R.id.imageView1);
 			// Clearing removes the fillAfter offset, so the image is not shifted twice once the
 			// matrix, which already holds the fling, is applied.
 			img1.clearAnimation();
 			img1.setImageMatrix(matrix);
 			SendPhotoIfQualified();				
 		}//onAnimationEnd
 		@Override
 		public void onAnimationRepeat(Animation animation) {
 		}//onAnimationRepeat
 		@Override
 		public void onAnimationStart(Animation animation) {
 		}//onAnimationStart	            
     }//MyAnimationListener
     
     
     class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
     	    @Override
     	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
     	    {
     	    	boolean bResult = false;
     	    	try
     	    	{
     	    		float distanceTimeFactor = .30f;
     	    		// With velocityX 2000 px/s the move is 0.30*2000/2 = 300 px. Returning true
     	    		// stops onTouch's own handling for that event. An exception returns false, so
     	    		// onTouch falls back to its switch.
     	    		float totalDx = (distanceTimeFactor * velocityX/2);
     	    		float totalDy = (distanceTimeFactor * velocityY/2);   	            
     	            AnimateImage(totalDx, totalDy);	            
     	    		bResult = true;
     	    	}//try
     	    	catch(Exception e)
     	    	{
     	    		//do nothing
     	    	}//catch
     	    	        	    	     	    	
     	    	return bResult;
     	    }//onFling
     }//MyGestureDetector
     
     
     private class SendPhoto extends AsyncTask<String, Void, Void> {
         //Declare Variables
         private ProgressDialog Dialog = new ProgressDialog(sendphoto.this);
         private String Error = null;
         
         
 		@Override
         protected void onPreExecute() {
         	Dialog.setTitle("Please wait...");
         	Dialog.setMessage("Sending photo to nearby phones...");
         	Dialog.show();
         }//onPreExecute

         @Override
         protected void onPostExecute(Void unused) {
         	// This runs on the UI thread and closes the activity whether the send failed or
         	// succeeded. Only success stores tab 2.
         	Dialog.dismiss();
         	if(Error != null)
         	{
         		Toast.makeText(sendphoto.this, Error,
   					      Toast.LENGTH_LONG).show();
         	}//if
         	else
         	{
         		Toast.makeText(sendphoto.this, "Photo sent successfully!",
      					      Toast.LENGTH_LONG).show();
         		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home.homeContext);
         		settings.edit().putInt("tab", 2).commit();
         	}//else
         	
         	CloseActivity();
         }//onPostExecute

         
         @Override
         protected Void doInBackground(String... params)
         {
        	 if(imagePath != null)
        	 {        		 
        		  BitmapFactory.Options options=new BitmapFactory.Options();
        		  // A sample size of 2 decodes at a finer size than the quarter-size preview.
        		  options.inSampleSize = 2;
        		  Bitmap b = BitmapFactory.decodeFile(imagePath, options);
             	  ByteArrayOutputStream stream = new ByteArrayOutputStream();
             	  
             	  //make sure that the image is downscaled to less than a certain size
             	  int newHeight = b.getHeight();
             	  int newWidth = b.getWidth();
             	  
             	  // The bitmap is halved only when both sides exceed 480. 1296x968 becomes 648x484
             	  // at quality 90, while 1000x400 keeps its size and is compressed at 100.
             	  if(newHeight > 480 && newWidth > 480)
             	  {
 	            	 newHeight /= 2;
 	        		 newWidth /= 2;
             		  Bitmap newB = Bitmap.createScaledBitmap (b, newWidth, newHeight, false);                       
            		  newB.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            		  newB.recycle();
             	  }//if
             	  else
             	  {
             		 b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
             	  }//if

             	  
        		  byte[] byteArray = stream.toByteArray();
        		     
        		  int result = home.myConnector.SendPhoto(byteArray);        		  
        		  // -1 from SendPhoto counts as failure. On success b is passed to the history
        		  // insert before it is recycled below, so that order must stay.
        		  if(result != -1){
        			  home.historyHelper.InsertHistoryItem("sent", b);  
        		  }//if
        		  else
        		  {
        			  //the error is reported in onPostExecute
        			  Error = "Error sending photo.  Please try again.";
        		  }//else

        		  try{
        			  b.recycle();
        			  stream.close();
        		  }
        		  catch(Exception e)
        		  {
        			  e.printStackTrace();
        		  }//catch
        	 }//if
        	 else Error = "Error sending photo.  Please try again."; // no photo to send
        	 
        	 return null;
         }//doInBackground        	
     }//SendPhoto
	
	
}//sendphoto
