/*
 * Shows a city list grouped under sticky headers by each city's initial character, and supports
 * fast-scroll section lookup. The list must already be ordered so that equal initials sit
 * together, because sections are built from runs of consecutive equal initials. On construction
 * and in setCities, the run starts are computed first and the titles are then derived from them.
 * The section lookups and header methods all read these two arrays and the current list.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.CityModel;
import com.raltator.jobnowchina.ui.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter{

	private List<CityModel> cities = null;
	
	/**
	 * Index of the first city in each run of equal initials, in ascending order; e.g. initials
	 * A,A,B,C,C give [0,2,3].
	 */
	private int [] sectionPositions;
	
	/**
	 * One title per entry of sectionPositions: the initial of that run's first city.
	 */
	private String [] sectionTitles;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	public CityListAdapter(Context context , List<CityModel> cities) {
		super();
		this.context = context;
		this.cities = cities;
		inflater = LayoutInflater.from(context);
		
		sectionPositions = computeSectionPositions();
		sectionTitles = computeSectionTitles();
	}

	public void setCities(List<CityModel> cities) {
		this.cities = cities;
		// The empty case is handled here because computeSectionPositions reads the first city.
		if (cities.isEmpty()) {
			sectionPositions = new int[0];
			sectionTitles = new String[0];
		} else {
			sectionPositions = computeSectionPositions();
			sectionTitles = computeSectionTitles();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityModel city = cities.get(position);
		String cityName = city.cityName;
		if(null == convertView) {
			convertView = inflater.inflate(R.layout.city_list_item, null);
		} 
		TextView nameView = (TextView) convertView.findViewById(R.id.city_name);
		
		nameView.setText(cityName);
		return convertView;
	}
	
	
	 @Override
     public int getPositionForSection(int section) {
         // With no sections, every lookup maps to the top; out-of-range section numbers are
         // clamped to the first or last section.
         if (sectionPositions.length == 0) {
             return 0;
         }

         if (section >= sectionPositions.length) {
             section = sectionPositions.length - 1;
         } else if (section < 0) {
             section = 0;
         }

         return sectionPositions[section];
     }
	 
	 public int getSectionPosition(int section) {

         if (sectionPositions.length == 0) {
             return 0;
         }

         if (section >= sectionPositions.length) {
             section = sectionPositions.length - 1;
         } else if (section < 0)
         {
             section = 0;
         }

         return sectionPositions[section];
     }

     @Override
     public int getSectionForPosition(int position) {
         // Returns the section just before the first run that starts after position. With [0,2,3],
         // position 1 gives 0, and position 5 falls through to 2. With no sections the result is
         // -1.
         for (int i = 0; i < sectionPositions.length; i++) {
             if ( position < sectionPositions[i]) {
                 return i - 1;
             }
         }
         return sectionPositions.length - 1;
     }

     @Override
     public Object[] getSections() {
         return sectionTitles;
     }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		char initial = cities.get(position).initial;
		if(null == convertView) {
			convertView = inflater.inflate(R.layout.city_heander_section, null);
		} 
		
		TextView catgoryName = (TextView) convertView.findViewById(R.id.category_name);
		// An initial of '*' marks the hot-cities group, which is shown with a fixed label instead
		// of the character.
		if(initial == '*') {
			catgoryName.setText("热门");
		}else {
			catgoryName.setText(String.valueOf(initial));
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the initial's char value, so rows sharing an initial share one header.
		return cities.get(position).initial;
	}
	
	
	private int[] computeSectionPositions() {
      ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

      // Reads index 0, so the list must be non-empty.
      char lastFirstChar = cities.get(0).initial;
      sectionPositions.add(0);

      for (int i = 1; i < cities.size(); i++) {
          if (cities.get(i).initial != lastFirstChar) {
              lastFirstChar = cities.get(i).initial;
              sectionPositions.add(i);
          }
      }

      int[] sections = new int[sectionPositions.size()];
      for (int i = 0; i < sectionPositions.size(); i++) {
          sections[i] = sectionPositions.get(i);
      }
     
      return sections;
  }

  private String[] computeSectionTitles() {
      // Relies on sectionPositions already holding the new run starts, so it must run after
      // computeSectionPositions.
      String[] sectionTitles = new String[sectionPositions.length];
      for (int i = 0; i < sectionPositions.length; i++) {
          sectionTitles[i] = String.valueOf(cities.get(sectionPositions[i]).initial);
      }
      return sectionTitles;
  }
  
  class CityHolder{
  	TextView nameView;
  }
}
