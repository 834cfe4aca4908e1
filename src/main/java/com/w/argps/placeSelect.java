/*
 * Shows a full-screen, landscape list of place-category checkboxes and returns the user's choice
 * to the launching activity as one string. onCreate sets up the window, inflates the layout, binds
 * every checkbox and both buttons, and attaches the two click listeners. The OK listener reads
 * each checkbox in a fixed order, appends that box's pipe-separated type names, trims the last
 * character, and hands the result back with RESULT_OK under the extra key selectedType. Cancel
 * closes the screen without setting a result.
 */
package com.w.argps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class placeSelect extends Activity {

	/**
	 * Each box stands for a fixed run of pipe-separated type names appended in onClick. The plain
	 * boxes cover single categories, and the place_group_ boxes cover broader sets that overlap
	 * them, so ticking both a plain box and its group repeats names such as cafe or bank in the
	 * result.
	 */
	private CheckBox place_restaurant,place_hotel,place_parking
	,place_gas_station,place_convenience_store,place_atm,place_bank,place_bus_station
	,place_taxi_stand,place_subway_station,place_train_station,place_airport,place_car
	,place_school,place_Public_organs,place_bakery,place_cafe,place_park,place_movie
	,place_art_gallery,place_museum,place_clothing_store,place_laundry,place_furniture_store
	,place_point_of_interest,place_group_food,place_group_clothing,place_group_housing
	,place_group_hotel,place_group_Transportation,place_group_shopping,place_group_finance
	,place_group_sports,place_group_Leisure,place_group_health,place_group_Medical
	,place_group_Entertainment,place_group_art,place_group_public_organs,place_group_point_of_interest;
	private EditText editText;
	private Button okButton;
	private Button cancelButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	//set window style
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Window features must be requested before setContentView installs the content, or Android
    	// throws, so this call has to stay above setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮 
		// Every findViewById below depends on this layout. An ID absent from place_select returns
		// null, and that field would then throw NullPointerException when the OK handler calls
		// isChecked on it.
		this.setContentView(R.layout.place_select);
		
		okButton =(Button)this.findViewById(R.id.btn_ok);
		cancelButton=(Button)this.findViewById(R.id.btn_cancel);
		
		
		place_restaurant =(CheckBox)this.findViewById(R.id.place_restaurant);
		place_hotel =(CheckBox)this.findViewById(R.id.place_hotel);
		place_parking =(CheckBox)this.findViewById(R.id.place_parking);
		place_gas_station =(CheckBox)this.findViewById(R.id.place_gas_station);
		place_convenience_store =(CheckBox)this.findViewById(R.id.place_convenience_store);
		place_atm =(CheckBox)this.findViewById(R.id.place_atm);
		place_bank =(CheckBox)this.findViewById(R.id.place_bank);
		place_bus_station =(CheckBox)this.findViewById(R.id.place_bus_station);
		place_taxi_stand =(CheckBox)this.findViewById(R.id.place_taxi_stand);
		place_subway_station =(CheckBox)this.findViewById(R.id.place_subway_station);
		place_train_station =(CheckBox)this.findViewById(R.id.place_train_station);
		place_airport =(CheckBox)this.findViewById(R.id.place_airport);
		place_car =(CheckBox)this.findViewById(R.id.place_car);
		place_school =(CheckBox)this.findViewById(R.id.place_school);
		place_Public_organs =(CheckBox)this.findViewById(R.id.place_Public_organs);
		place_bakery =(CheckBox)this.findViewById(R.id.place_bakery);
		place_cafe =(CheckBox)this.findViewById(R.id.place_cafe);
		place_park =(CheckBox)this.findViewById(R.id.place_park);
		place_movie =(CheckBox)this.findViewById(R.id.place_movie);
		place_art_gallery =(CheckBox)this.findViewById(R.id.place_art_gallery);
		place_museum =(CheckBox)this.findViewById(R.id.place_museum);
		place_clothing_store =(CheckBox)this.findViewById(R.id.place_clothing_store);
		place_laundry =(CheckBox)this.findViewById(R.id.place_laundry);
		place_furniture_store =(CheckBox)this.findViewById(R.id.place_furniture_store);
		place_point_of_interest =(CheckBox)this.findViewById(R.id.place_point_of_interest);
		
		place_group_food =(CheckBox)this.findViewById(R.id.place_group_food);
		place_group_clothing =(CheckBox)this.findViewById(R.id.place_group_clothing);
		place_group_housing =(CheckBox)this.findViewById(R.id.place_group_housing);
		place_group_hotel =(CheckBox)this.findViewById(R.id.place_group_hotel);
		place_group_Transportation =(CheckBox)this.findViewById(R.id.place_group_Transportation);
		place_group_shopping =(CheckBox)this.findViewById(R.id.place_group_shopping);
		place_group_finance =(CheckBox)this.findViewById(R.id.place_group_finance);
		place_group_sports =(CheckBox)this.findViewById(R.id.place_group_sports);
		place_group_Leisure =(CheckBox)this.findViewById(R.id.place_group_Leisure);
		place_group_health =(CheckBox)this.findViewById(R.id.place_group_health);
		place_group_Medical =(CheckBox)this.findViewById(R.id.place_group_Medical);
		place_group_Entertainment =(CheckBox)this.findViewById(R.id.place_group_Entertainment);
		place_group_art =(CheckBox)this.findViewById(R.id.place_group_art);
		place_group_public_organs =(CheckBox)this.findViewById(R.id.place_group_public_organs);
		place_group_point_of_interest =(CheckBox)this.findViewById(R.id.place_group_point_of_interest);
		
		
		// Builds the result by testing the boxes in source order. The output order is therefore
		// fixed by this code, not by the order the user ticked the boxes, and repeated names are
		// never removed.
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts empty, so with no box checked the activity still returns RESULT_OK, with
				// an empty selectedType rather than null.
				String strPlace = "";
					if(place_restaurant.isChecked())
					{
					// Each branch appends its names with a trailing '|', so the string ends in a
					// separator until the final trim. For example, restaurant alone gives
					// bar|cafe|food|liquor_store|restaurant|.
					strPlace=strPlace+"bar|cafe|food|liquor_store|restaurant|";
					}
				
					if(place_hotel.isChecked())
						strPlace=strPlace+"lodging|hotel|";
					
					if(place_parking.isChecked())
						strPlace=strPlace+"parking|";
					
					if(place_gas_station.isChecked())
						strPlace=strPlace+"gas_station|";
					
					if(place_convenience_store.isChecked())
						strPlace=strPlace+"convenience_store|";
					
					if(place_atm.isChecked())
						strPlace=strPlace+"atm|";
					
					if(place_bank.isChecked())
						strPlace=strPlace+"bank|";
					
					if(place_bus_station.isChecked())
						strPlace=strPlace+"bus_station|";
					
					if(place_taxi_stand.isChecked())
						strPlace=strPlace+"taxi_stand|";
					
					if(place_subway_station.isChecked())
						strPlace=strPlace+"subway_station|";
					
					if(place_train_station.isChecked())
						strPlace=strPlace+"train_station|";
					
					if(place_airport.isChecked())
						strPlace=strPlace+"airport|";
					
					if(place_car.isChecked())
						strPlace=strPlace+"car_dealer|car_rental|car_repair|car_wash|";
					
					if(place_school.isChecked())
						strPlace=strPlace+"school|university|";
					
					// Also adds school and university, the same names the place_school box adds,
					// so checking both boxes lists them twice.
					if(place_Public_organs.isChecked())
						strPlace=strPlace+"city_hall|courthouse|embassy|local_government_office|school|university|police|fire_station|post_office|";
					
					if(place_bakery.isChecked())
						strPlace=strPlace+"bakery|";
					
					if(place_cafe.isChecked())
						strPlace=strPlace+"cafe|";
					
					if(place_park.isChecked())
						strPlace=strPlace+"park|";
					
					if(place_movie.isChecked())
						strPlace=strPlace+"movie_rental|movie_theater|";
					
					if(place_art_gallery.isChecked())
						strPlace=strPlace+"art_gallery|";
					
					if(place_museum.isChecked())
						strPlace=strPlace+"museum|";
					
					if(place_clothing_store.isChecked())
						strPlace=strPlace+"clothing_store|";
					
					if(place_laundry.isChecked())
						strPlace=strPlace+"laundry|";
					
					if(place_furniture_store.isChecked())
						strPlace=strPlace+"furniture_store|";
					
					if(place_point_of_interest.isChecked())
						strPlace=strPlace+"point_of_interest|";
					
					// Group boxes are tested after all plain boxes, so their names always come
					// later in the string.
					if(place_group_food.isChecked())
					{
						strPlace=strPlace+"bakery|bar|cafe|food|liquor_store|meal_delivery|restaurant|meal_takeaway|";	
					}
					if(place_group_clothing.isChecked())
						strPlace=strPlace+"clothing_store|laundry|";	
					if(place_group_housing.isChecked())
						strPlace=strPlace+"furniture_store|locksmith|moving_company|real_estate_agency|roofing_contractor|hardware_store|";	
					if(place_group_hotel.isChecked())
						strPlace=strPlace+"lodging|hotel|campground|";	
					// campground appears here and in the hotel group, so checking both groups adds
					// it twice.
					if(place_group_Transportation.isChecked())
						strPlace=strPlace+"bus_station|campground|car_dealer|car_rental|car_repair|car_wash|gas_station|parking|subway_station|taxi_stand|train_station|";	
					if(place_group_shopping.isChecked())
						strPlace=strPlace+"department_store|bicycle_store|car_dealer|furniture_store|florist|home_goods_store|electronics_store|shoe_store|shopping_mall|store|grocery_or_supermarket|hardware_store|pet_store|";	
					if(place_group_finance.isChecked())
						strPlace=strPlace+"atm|finance|accounting|post|bank|";	
					if(place_group_sports.isChecked())
						strPlace=strPlace+"bowling_alley|gym|stadium|school|university|park|";	
					if(place_group_Leisure.isChecked())
						strPlace=strPlace+"aquarium|art_gallery|bowling_alley|museum|spa|";	
					if(place_group_health.isChecked())
						strPlace=strPlace+"gym|health|dentist|doctor|hospital|pharmacy|physiotherapist|";	
					if(place_group_Medical.isChecked())
						strPlace=strPlace+"dentist|doctor|hospital|pharmacy|physiotherapist|";	
					if(place_group_Entertainment.isChecked())
						strPlace=strPlace+"amusement_park|casino|night_club|movie_rental|movie_theater|";	
					if(place_group_art.isChecked())
						strPlace=strPlace+"art_gallery|painter|";	
					if(place_group_public_organs.isChecked())
						strPlace=strPlace+"city_hall|courthouse|embassy|local_government_office|school|university|police|fire_station|post_office|";	
					// Unlike every other branch, this appends a space instead of '|'. Since this
					// box is tested last, that space, when present, is the character the trim
					// removes.
					if(place_group_point_of_interest.isChecked())
						strPlace=strPlace+"point_of_interest ";
					// drop the trailing separator
					if(strPlace.length()>1)
						strPlace=strPlace.substring(0,strPlace.length()-1);
					// The preceding length check skips the empty case, so substring never gets a
					// negative end. With only place_hotel checked, lodging|hotel| becomes
					// lodging|hotel.
					Intent intent=new Intent();
					// The caller reads the pipe-separated list from the selectedType extra; no
					// other extra is set.
					intent.putExtra("selectedType",strPlace);
					setResult(RESULT_OK, intent);//代表返回到主界面
					// finish returns control to the launching activity, which receives this result
					// in its onActivityResult.
					placeSelect.this.finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing without setResult leaves the default RESULT_CANCELED with no Intent, so
				// the caller gets no selectedType on cancel.
				placeSelect.this.finish();
			}
		});
	}
}
