/*
 * Loads the talent pool in one request, sorts it on the device and shows it in a list grouped by
 * letter. load fetches the list, orders it with sort and replaces the adapter's content;
 * TalentAdapter shows a letter header on the first row of each group, which only works because the
 * list arrives sorted. itemAt turns list positions into adapter items for the click handlers: a
 * tap opens the profile, and a long press opens a one-item action sheet whose choice calls remove.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A company's talent pool: the people it kept from its jobs (StaffManagerActivity's "add to
 * talent pool"), listed A to Z under their index letters (/job/talentPool/queryTalentList). A
 * person opens their profile; a long press offers to remove them from the pool
 * (/job/talentPool/delToTalentPool with the same "systemId" key the add uses).
 */
public class PersonLibraryActivity extends BaseActivity implements BaseListView.LoadingListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    BaseListView mListView;
    TalentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_library);
        setTitle(R.string.talent_pool);
        mListView = (BaseListView) getView(R.id.listView);
        mListView.setLoadingListener(this);
        // There is no load-more because the whole pool comes in one answer.
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mAdapter = new TalentAdapter(this);
        mListView.setAdapter(mAdapter);
        showLoading(getString(R.string.loading));
        load();
    }

    @Override
    public void onStartLoad() {
        load();
    }

    final void load() {
        JSHttp http = createJSHttp();
        http.post(Constant.URL_PERSON_LIBRARY, Resp.PersonListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                // Stopped before the success check so that a failed pull also ends the refresh
                // animation.
                mListView.onLoadEnd(true);
                if (!response.success) {
                    toast(response.msg);
                    return;
                }
                Resp.PersonListResp resp = (Resp.PersonListResp) response;
                // Builds a list that addAll can fill; a null array gives an empty pool instead of
                // failing.
                List<Person> persons = new ArrayList<Person>();
                if (resp.list != null) {
                    persons.addAll(Arrays.asList(resp.list));
                }
                // Sorting has to happen before the adapter gets the list, since the adapter's
                // letter headers compare each row with the one above it.
                sort(persons);
                mAdapter.removeAll();
                mAdapter.add(persons);
                mAdapter.reload();
            }
        });
    }

    /** A to Z by index letter, '#' last, then by name. */
    static void sort(List<Person> persons) {
        Collections.sort(persons, new Comparator<Person>() {
            @Override
            public int compare(Person a, Person b) {
                // A person with alpha 0 is grouped under '#', the same fallback letterOf uses; the
                // two must agree, or the order and the headers drift apart.
                char ca = a.alpha == 0 ? '#' : a.alpha;
                char cb = b.alpha == 0 ? '#' : b.alpha;
                if (ca != cb) {
                    // '#' is forced after every letter even though it comes before 'A' by char
                    // value. Example: alphas 'B', 0 and 'A' sort as 'A', 'B', '#'.
                    if (ca == '#') return 1;
                    if (cb == '#') return -1;
                    return ca < cb ? -1 : 1;
                }
                // Within one letter, names compare with String.compareTo, so by char value and
                // case-sensitive; a nickname is used in place of the full name.
                return displayName(a).compareTo(displayName(b));
            }
        });
    }

    static String displayName(Person p) {
        if (!TextUtils.isEmpty(p.nickName)) return p.nickName;
        // A null full name becomes an empty string, so compareTo and setText never get null.
        return p.fullName == null ? "" : p.fullName;
    }

    private Person itemAt(int position) {
        // ListView positions count header views, so those are subtracted; a tap on a header or
        // footer gives an index outside the adapter and so null.
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mAdapter.getCount()) {
            return null;
        }
        return mAdapter.getItem(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Person person = itemAt(position);
        if (person == null) {
            return;
        }
        Intent intent = new Intent(this, PersonDetailActivity.class);
        intent.putExtra("person", person);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Person person = itemAt(position);
        if (person == null) {
            return false;
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this,
                new String[]{getString(R.string.remove_from_talent_pool)}, null);
        dialog.title(displayName(person)).titleTextSize_SP(14.5f).show();
        // The listener captures person and dialog, so choosing the item removes exactly the person
        // that was long-pressed.
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                remove(person);
            }
        });
        // Returning true consumes the long press, so onItemClick does not also open the profile.
        return true;
    }

    final void remove(final Person person) {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("systemId", person.uid);
        http.post(Constant.URL_DELTOTALENTPOOL, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                if (response.success) {
                    // The row is dropped locally only after the server has confirmed, and no
                    // reload follows; the other rows stay sorted, so the headers stay right.
                    mAdapter.remove(person);
                    mAdapter.reload();
                    toast(R.string.removed_from_talent_pool);
                } else {
                    toast(response.msg);
                }
            }
        });
    }

    /** A person row; the index letter is shown above the first person of each letter. */
    static class TalentAdapter extends BaseListAdapter<Person> {

        static class Holder {
            TextView letter;
            URLImageView avatar;
            TextView name;
        }

        TalentAdapter(Context context) {
            super(context);
        }

        private static char letterOf(Person p) {
            return p.alpha == 0 ? '#' : p.alpha;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_talent_item, null);
                holder = new Holder();
                holder.letter = (TextView) view.findViewById(R.id.letter);
                holder.avatar = (URLImageView) view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            Person p = getItem(position);
            char letter = letterOf(p);
            // Row 0 always shows its letter; any other row shows it only when the previous row's
            // letter differs. Example: letters A, A, B show headers at rows 0 and 2.
            boolean first = position == 0 || letterOf(getItem(position - 1)) != letter;
            holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
            // The text is set even when the letter is hidden, so a recycled row never shows a
            // stale letter once it becomes visible.
            holder.letter.setText(String.valueOf(letter));
            holder.avatar.setUrlString(p.avatar, R.drawable.ico_avatar);
            holder.name.setText(displayName(p));
            return view;
        }
    }
}
