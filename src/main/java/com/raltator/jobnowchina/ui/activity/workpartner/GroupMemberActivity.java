/*
 * Shows the members passed in the "persons" extra as an alphabetical list with a pinned header for
 * each initial letter. onCreate copies the list into the array, attaches the adapter and
 * item-click listener, and then calls initData. initData sorts members by their alpha character
 * and inserts a section Item before the first member of each letter. Section rows and member rows
 * are both Items in one adapter list, told apart by isSection. Tapping a row opens
 * PersonDetailActivity when the person's currentRole is 1, and CompanyDetailActivity otherwise.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.CompanyDetailActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.widget.PinnedSectionListView;
import com.raltator.jobnowchina.ui.widget.URLImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private PinnedSectionListView mListView = null;
	private PersonLibraryAdapter<Item> mAdapter = null;
	public Person[] list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		setTitle(R.string.member_manager);

		ArrayList<Person> list = (ArrayList<Person>) getIntent().getSerializableExtra("persons");
		// With no extra the array is empty, so the list shows nothing and the letter array is
		// empty.
		this.list = new Person[list == null? 0 : list.size()];

		if (list != null) {
			this.list = (Person[])list.toArray(this.list);
		}
		mListView = (PinnedSectionListView)findViewById(R.id.loc_select_listview);
		mListView.setSelectionAfterHeaderView();

		mAdapter = new PersonLibraryAdapter<>(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		initData();
	}
	private void initData(){

		//按字母排序
		Arrays.sort(list, new Comparator<Person>() {
			@Override
			public int compare(Person o1, Person o2) {
				if(o1.alpha > o2.alpha)return 1;
				if(o1.alpha < o2.alpha)return -1;
				return 0;
			}
		});


		// Starting at char 0 means the first person opens a section, unless that person's alpha is
		// itself 0.
		char alpha = 0;
		List<String> letters = new ArrayList<String>();
		int count = 0;
		for (Person person : list) {

			// A section is added whenever the letter changes. For example, alphas a, a, b give the
			// rows A, p1, p2, B, p3. A section's position is the number of members before it (0
			// for A, 2 for B), not its adapter index.
			if (alpha != person.alpha) {
				alpha = person.alpha;
				letters.add(String.valueOf(alpha).toUpperCase());
				Item item = new Item(person);
				item.isSection = true;
				item.initial = String.valueOf(alpha).toUpperCase();
				item.position = count;
				mAdapter.add(item);
			}
			Item item = new Item(person);
			mAdapter.add(item);
			count++;
		}

		String[] letterss = new String[letters.size()];
		letters.toArray(letterss);
		mAdapter.setLetters(letterss);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header views but adapter indexes do not. A section Item holds the
		// first person of its letter, so tapping a header opens that person.
		Item item = mAdapter.getItem(position - mListView.getHeaderViewsCount());

		if(item.getPerson().currentRole == 1) {
			// Only the uid is copied into a fresh Person for the detail screen.
			Person person = new Person();
			person.uid = item.friend.uid;
			Intent intent = new Intent(this, PersonDetailActivity.class);
			intent.putExtra("person", person);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CompanyDetailActivity.class);
			intent.putExtra("userId", item.friend.uid);
			startActivity(intent);
		}
	}

	/**
	 * Member list adapter with pinned letter section headers.
	 */
	private class PersonLibraryAdapter<T> extends BaseListAdapter<T> implements PinnedSectionListView.PinnedSectionListAdapter {

		String[] mLetters;
		boolean mEditing;

		public PersonLibraryAdapter(Context context) {
			super(context);
		}

		public void setLetters(String[] letters) {
			mLetters = letters;
		}

		public String[] getLetters() {
			return mLetters;
		}

		public void setEditing(boolean editing) {
			mEditing = editing;
			notifyDataSetChanged();
		}

		public boolean getEditing() {
			return mEditing;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Two view types make the list recycle convertView only between rows that use the same
			// layout. Section rows show the letter through Item.toString, and member rows show the
			// name and avatar.
			if (getItemViewType(position) == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.city_heander_section, null);
				}

				TextView name = (TextView) convertView.findViewById(R.id.category_name);
				T obj = getItem(position);
				name.setText(obj.toString());

			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.view_person_library_cell, null);
				}

				TextView name = (TextView) convertView.findViewById(R.id.text);
				URLImageView avatar = (URLImageView) convertView.findViewById(R.id.avatar);
				CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
				// The box is not clickable, so a tap on it reaches the row's item-click handler.
				checkBox.setClickable(false);
				// When editing, the checkbox is shown with a 15dp left margin. Otherwise it is
				// hidden, and the negative margin pulls the row content left into the space it
				// took.
				if(mEditing) {
					checkBox.setVisibility(View.VISIBLE);
					((ViewGroup.MarginLayoutParams)checkBox.getLayoutParams()).leftMargin = DisplayUtils.dpToPx(15);
					checkBox.requestLayout();
				} else {
					checkBox.setVisibility(View.INVISIBLE);
					((ViewGroup.MarginLayoutParams)checkBox.getLayoutParams()).leftMargin = - DisplayUtils.dpToPx(15);
					checkBox.requestLayout();
				}

				Item item = (Item) getItem(position);
				name.setText(item.getPerson().fullName);
				avatar.setUrlString(item.getPerson().avatar);
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Item item = (Item) getItem(position);
			return item.isSection ? 1 : 0;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

		/**
		 * Returns the adapter index of the section whose initial equals section. If no section
		 * matches, it returns the list size, one past the last row.
		 */
		public int getSectionPosition(String section) {
			int position = 0;
			for (Item item : (List<Item>)getList()) {
				if (item.isSection && item.initial.equals(section)) {
					break;
				}
				position++;
			}
			return position;
		}
	}

	/**
	 * List Item
	 */
	private static class Item {
		Person friend;
		public boolean isSection;
		public boolean checked;
		public String initial;
		public int position;

		public Item(Person person) {
			friend = person;
		}

		public Person getPerson() {
			return friend;
		}

		@Override
		public String toString() {
			// Sections show their letter and members show their full name. getView uses this for
			// header text.
			return isSection ? initial : friend.fullName;
		}
	}

}
