/*
 * Keeps a list of markers on a MapQuest map view and draws each marker's title as a red label on a
 * translucent white box above it. Every add or remove calls populate, so the base overlay re-reads
 * the list through size and createItem.
 */
package com.w.argps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.ItemizedOverlay;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.OverlayItem;

import java.util.ArrayList;

public class mylocItemizedOverlay extends ItemizedOverlay<OverlayItem> {
   private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
   private Context context ;
   public mylocItemizedOverlay(Context context, Drawable defaultMarker)
   {

		// boundCenterBottom sets the drawable's bounds so the bottom middle of the marker sits on
		// the geographic point.
		super(boundCenterBottom(defaultMarker));
	    this.context = context;
   }
	
  public void delOverlayItem(OverlayItem oi)
  {
      items.remove(oi);
      populate();
  }
  public void delAllOverlayItem()
  {
      // Calling removeAll with the list itself empties it.
      items.removeAll(items);
      populate();
  }
  
  public void addOverlayItem(OverlayItem oi)
  {
      items.add(oi);
      populate();
  }
  
  @Override
  protected OverlayItem createItem(int i)
  {
      return items.get(i);
  }
  
  @Override
  public int size()
  {
      return items.size();
  }
  
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{
	    super.draw(canvas, mapView, shadow);

	    // Labels are drawn only in the non-shadow pass, so once per frame, and only for items.
	    if (!shadow && items.size() > 0) 
	    {
	    	// Density converts dp to pixels. On a density-2 screen, textSize becomes 28 px and the
	    	// box spans from 104 to 76 pixels above the point.
	    	float dip = context.getResources().getDisplayMetrics().density;
	    	
	    	// no labels when the last item has a blank or empty title
	    	if( items.get(items.size() - 1).getTitle().equals(" "))
	    		return;
	    	else if (items.get(items.size() - 1).getTitle().equals(""))
	    		return;
	    	
	        for (int i = 0; i < items.size(); i++) 
	        {
	            // draw the title label above every item
	            OverlayItem item = items.get(i);
	            
	        	GeoPoint geoPoint = item.getPoint();
        		Point p = new Point();
        		mapView.getProjection().toPixels(geoPoint, p);
        		
	    		int textSize = (int) (14 * dip);
	    		
		   		Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		   		rectPaint.setARGB(150, 255, 255, 255);
		   		rectPaint.setStyle(Style.FILL_AND_STROKE);
		   		
		   		// The box width is estimated as title length times text size, not measured. A
		   		// four-character title at textSize 28 gives 4*28/2 = 56, so the box runs from x-56
		   		// to x+56.
		   		canvas.drawRect((p.x - item.getTitle().length() * textSize / 2)  , p.y - 52 * dip, 
		   				(p.x + item.getTitle().length() * textSize / 2), p.y - 38 * dip, rectPaint);


	    		Paint textPaint = new Paint();
	    		textPaint.setTextAlign(Align.CENTER);
	    		textPaint.setTextSize(textSize);
	    		textPaint.setARGB(150, 255, 0, 0);

	    		// The centered text's baseline sits on the lower edge of the box, 38 dp above the
	    		// point.
	    		canvas.drawText(item.getTitle(), 
	    			p.x,
	    			p.y - 38 * dip, 
	    			textPaint);
	        }
	    }
	}	
}
