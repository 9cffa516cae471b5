/*
 * Shows the image file whose path arrives as the "PictureFileName" extra, and frees the decoded
 * bitmap when back closes the screen.
 */
package uk.co.syvemex.CardVibroBase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ActivityPictureView extends ActivityBase
{
	private Bitmap imageBitmap; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictureview);
		setMenuState("");
	
		Bundle extras = getIntent().getExtras();
		
		ImageView testimage = (ImageView) findViewById(R.id.PictureViewImageView);    
 		
		// decodeFile gives null when the file can't be decoded, leaving the view empty;
		// buttonBack_click checks for null before recycling.
		imageBitmap = BitmapFactory.decodeFile(extras.getString("PictureFileName"));
        testimage.setImageBitmap(imageBitmap);
	}
    
	
	@Override
	public void buttonBack_click(View view)
	{
	   if (imageBitmap != null)
	   {
		   // The view lets go of the bitmap first, as it may still draw while the screen closes.
		   ((ImageView) findViewById(R.id.PictureViewImageView)).setImageBitmap(null);
		   imageBitmap.recycle();
		   imageBitmap = null;
	   }
	   
	   finish();
	}
	
}
