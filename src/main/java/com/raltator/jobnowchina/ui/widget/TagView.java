/*
 * Shows a list of Tag objects as a grid of tag buttons, with a cap on how many appear. The tag
 * list is shared by the view and its inner Adapter. The view fills and changes the list, and the
 * adapter draws it, removes from it and reports each removal. Selection is kept in each Tag's own
 * flag. The "type" attribute chooses the behaviour: with type 1 a tap removes the tag, while other
 * types hand the tap to the listener. Type 0 also hides the delete buttons and colours each tag by
 * its selection.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {

  private static final String TAG = TagView.class.getSimpleName();

  /**
   * Reference to this view for the anonymous click handler, which passes it to onCallBack.
   */
  TagView thisTag = null;
  private JGridView mGridView = null;
  private Context context = null;
  private int numColumns = 4;
  private int verticalSpacing = 0;
  private int horizontalSpacing = 0;
  private int cacheColorHint = 0;
  private int listSelector = 0;
  /**
   * Behaviour mode read from attribute index 6: 1 removes a tag on tap, 0 shows selectable tags
   * without delete buttons, and other values hand taps to the listener.
   */
  int type = 1;
  private int default_item_txt_color = R.color.common_text_color;
  /**
   * Most tags the grid shows; getCount caps at this value and appendItem checks against it.
   */
  private int limitItemCount = 20;//限制长度
  private List<Tag> tagModels = null;
  Adapter adapter = null;
  onItemClickListener listener = null;

  public TagView(Context context) {
    super(context);
    init(context, null);
  }

  public TagView(Context context, AttributeSet attr) {
    super(context, attr);
    init(context, attr);
  }

  private void init(Context context, AttributeSet attr) {
    this.context = context;
    this.setClipChildren(false);
    thisTag = this;
    tagModels = new ArrayList<Tag>();

    mGridView = new JGridView(context);
    mGridView.setClipChildren(false);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    mGridView.setLayoutParams(layoutParams);

    TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TagView);
    mGridView.setNumColumns(a.getInt(0, numColumns));

    // Column width comes from attribute index 5, default 40 px; with STRETCH_COLUMN_WIDTH the
    // columns widen to fill the row.
    float baseWidth = a.getDimension(5, 40);
    mGridView.setColumnWidth((int) baseWidth);

    mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

    float vSpace = a.getDimension(1, verticalSpacing);
    mGridView.setVerticalSpacing((int) vSpace);

    // The same index 1 value sets both the vertical and the horizontal spacing.
    vSpace = a.getDimension(1, horizontalSpacing);
    mGridView.setHorizontalSpacing((int) vSpace);

    mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    mGridView.setGravity(Gravity.CENTER);
    type = a.getInt(6, 1);
    a.recycle();

    adapter = new Adapter();
    mGridView.setAdapter(adapter);

    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both checks read type on every tap, so a later setType changes how taps are handled.
        if (listener != null && type != 1) {
          Tag item = (Tag) adapter.getItem(position);
          listener.onCallBack(item, thisTag);
        }
        if (listener != null && type == 1) {
          Tag item = (Tag) adapter.getItem(position);
          // Type 1 removes the tapped tag from the shared list, then reports it through
          // notifyDataChange.
          adapter.removeItem(item);
          listener.notifyDataChange(item);
        }
      }
    });

    this.removeAllViews();
    this.addView(mGridView);
  }

  public void setEmptyView(String text, int icon) {
    View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_tag, null);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    emptyView.setLayoutParams(layoutParams);
    emptyView.setVisibility(View.GONE);
    ((ViewGroup) mGridView.getParent()).addView(emptyView);
    mGridView.setEmptyView(emptyView);
  }

  public void setDefaultItemTxtColor(int color) {
    this.default_item_txt_color = color;
  }

  /**
   * 设置最大长度
   *
   * @param limitItemCount
   */
  public void setLimitItemCount(int limitItemCount) {
    this.limitItemCount = limitItemCount;
  }

  /**
   * 设置列数目
   *
   * @param column
   */
  public void setNumColumns(int column) {
    this.numColumns = column;
    mGridView.setNumColumns(this.numColumns);
  }

  /**
   * 设置监听
   *
   * @param listener
   */

  public void setListener(onItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Request code for the add-tag screen started from {@link Listener#onAddTagClick(View)}.
   */
  public static final int REQUEST_ADD_TAG = 201;

  /**
   * The owner's part in editing the tags: adding a new tag and switching the edit mode.
   */
  public interface Listener {
    void onAddTagClick(View view);

    void onEditClick(View view);
  }

  Listener editListener = null;

  /**
   * Sets the owner's listener. With it, a tap on a tag (types other than 1) selects or
   * deselects that tag, and a row under the tags offers adding a tag and the edit mode.
   */
  public void setListener(final Listener listener) {
    this.editListener = listener;
    // Turning vertical puts the control row below the grid.
    setOrientation(VERTICAL);
    LinearLayout controls = new LinearLayout(context);
    controls.addView(control(R.string.tag_add, new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onAddTagClick(v);
      }
    }));
    controls.addView(control(R.string.tag_edit, new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onEditClick(v);
      }
    }));
    addView(controls);
    // This replaces any listener set with the other setListener overload. A later call to that
    // overload also replaces this one.
    this.listener = new onItemClickListener() {
      @Override
      public void onCallBack(Tag tag, TagView view) {
        // Selection is flipped on the shared Tag object itself, so getSelectedTags sees it at
        // once.
        tag.setIsSelected(!tag.isSelected());
        adapter.notifyDataSetChanged();
      }

      @Override
      public void notifyDataChange(Tag tag) {
      }
    };
  }

  private TextView control(int text, OnClickListener click) {
    TextView view = new TextView(context);
    view.setText(text);
    view.setTextColor(getResources().getColor(R.color.common_red));
    // DisplayUtils.dpToPx(8) gives each control an 8 dp padding on every side, which enlarges its
    // touch area.
    int padding = DisplayUtils.dpToPx(8);
    view.setPadding(padding, padding, padding, padding);
    view.setOnClickListener(click);
    return view;
  }

  /**
   * Shows all of the given tags. Tags whose name is selected now stay selected; the others are
   * shown unselected.
   */
  public void setDataSourceAll(List<Tag> source) {
    if (source != null) {
      // The selected tags are collected from the current list before it is replaced, then matched
      // by name against the new source.
      setDataSource(source, getSelectedTags());
    }
  }

  /**
   * The selected tags, as a new list.
   */
  public List<Tag> getSelectedTagsArr() {
    return getSelectedTags();
  }

  /**
   * 追加一个数据
   *
   * @param App
   */
  public void appendItem(Tag App) {
    if (adapter != null) {
      adapter.appendItem(App);
    }
  }

  /**
   * 设置数据
   *
   * @param Appes
   */
  public void setDataSource(List<Tag> Appes) {
    if (Appes != null) {
      // The list is cleared and refilled rather than replaced, because the adapter reads this same
      // list object.
      tagModels.clear();
      tagModels.addAll(Appes);
      if (adapter == null) {
        adapter = new Adapter();
        mGridView.setAdapter(adapter);
      }else {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /***
   * 设置数据
   * @param source  源数据
   * @param selectedData 是否选中的数据
   */
  public void setDataSource(List<Tag> source, List<Tag> selectedData) {
    if (source != null) {
      // Matching is by name, and each selected tag marks only the first source tag with that name.
      // Flags are only ever set to true here, e.g. selected [A] with source [A, B] marks A and
      // leaves B's flag as it was.
      if (selectedData != null && selectedData.size() > 0) {
        for(Tag selectedModel : selectedData){
          for(Tag sourceModel: source){
            if(selectedModel.name.equals(sourceModel.name)) {
              sourceModel.setIsSelected(true);
              break;
            }
          }
        }
      }
      tagModels.clear();
      tagModels.addAll(source);
      if (adapter == null) {
        adapter = new Adapter();
        mGridView.setAdapter(adapter);
      }else {
        adapter.notifyDataSetChanged();
      }
    }

  }

  /**
   * 通知数据变更
   */
  public void notifyDataChanger(Tag Tag, boolean isSelected) {
    if (Tag != null && adapter != null && tagModels != null) {
      for (Tag skillsModel : tagModels) {
        // A tag matches by equal id or equal name; only the first match changes. The grid is
        // refreshed even when nothing matched.
        if (Tag.getId() == skillsModel.getId() || Tag.getName().equals(skillsModel.getName())) {
          skillsModel.setIsSelected(isSelected);
          break;
        }
      }
      adapter.notifyDataSetChanged();
    }

  }

  /**
   * 获取全部数据
   *
   * @return
   */
  public List<Tag> getSourceData() {
    // Returns the list the adapter draws from, not a copy.
    return tagModels;
  }

  /**
   * 获取选择中的标签
   *
   * @return
   */
  public List<Tag> getSelectedTags() {
    // A new list, but it holds the same Tag objects, so changing one changes the grid's data.
    List<Tag> tagModelList = new ArrayList<Tag>();
    if (tagModels != null) {
      for (Tag skillsModel : tagModels) {
        if (skillsModel.isSelected)
          tagModelList.add(skillsModel);
      }
    }
    return tagModelList;
  }

  /*
   * 获取选择的标签文本
   */
  public String getSelectedTagsText() {
    StringBuilder selectData = new StringBuilder();
    if (tagModels != null) {
      for (Tag sov : tagModels) {
        if (sov.isSelected)
          selectData.append(sov.getName()).append(",");
      }
    }
    // Removes the trailing comma, e.g. selected A and C give "A,C"; with none selected the result
    // is "".
    if (selectData.length() > 0) {
      selectData.delete(selectData.length() - 1, selectData.length());
    }
    return selectData.toString();
  }

  /**
   * 回收
   */
  public void recyle() {
    // Removes every child, the grid included, so the view shows nothing afterwards.
    this.removeAllViews();
  }

  public void setType(int type) {
    this.type = type;

  }

  public interface onItemClickListener {
    void onCallBack(Tag tag, TagView view);

    void notifyDataChange(Tag tag);
  }

  class Adapter extends BaseAdapter {
    private void appendItem(Tag item) {
      if (item != null) {
        // The check is size > limitItemCount, so with a limit of 20 a list of 20 still takes a
        // 21st tag, which getCount then leaves out of the grid.
        if (tagModels.size() > limitItemCount) return;
        tagModels.add(item);
        notifyDataSetChanged();
      }
    }

    private void removeItem(int position) {
      tagModels.remove(getItem(position));
      notifyDataSetChanged();
    }

    private void removeItem(Tag item) {
      if (item != null) {
        tagModels.remove(item);
        notifyDataSetChanged();
      }
    }

    @Override
    public int getCount() {
      // The smaller of the list size and the limit, e.g. 25 tags with a limit of 20 show 20.
      return (tagModels == null) ? 0 : tagModels.size() > limitItemCount ? limitItemCount : tagModels.size();
    }

    @Override
    public Object getItem(int position) {
      return (tagModels == null) ? null : tagModels.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (null == convertView) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tagview, parent, false);
        holder.root = convertView.findViewById(R.id.tagview_root);
        holder.mName = (TextView) convertView.findViewById(R.id.txt_tagview_name);
        holder.mDelete = (ImageButton) convertView.findViewById(R.id.txt_tagview_del);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // The item is captured here, so the delete handler reports the tag bound at this moment.
      final Tag item = (Tag) getItem(position);
      holder.mName.setTextColor(item.isCustom ? getResources().getColor(R.color.common_red): getResources().getColor(R.color.color_selector_black_white_text));
      holder.mName.setText(item.getName());
      // The position is kept on the button because the cell view is reused for other rows.
      holder.mDelete.setTag(position);
      holder.mDelete.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = (Integer) v.getTag();
          // Removes by the stored position, then passes the captured item to notifyDataChange.
          removeItem(position);
          if (listener != null)
            listener.notifyDataChange(item);
        }
      });
      // Type 0 replaces the colour chosen above with one based on selection: white on the pressed
      // background, or dark on the normal one.
      if (type == 0) {
        //删除按钮隐藏,按选中状态加载背景
        holder.mDelete.setVisibility(View.GONE);
         if (item.isSelected())
         {
         holder.mName.setBackgroundResource(R.drawable.tag_default_pressed);
         holder.mName.setTextColor(getResources().getColor(R.color.white));
         }
         else{
         holder.mName.setBackgroundResource(R.drawable.tag_default_normal);
         holder.mName.setTextColor(getResources().getColor(R.color.text_dark_black_color));
         }
      } else {
        holder.mDelete.setVisibility(View.VISIBLE);
      }
      // Marks the label as selected so it can use selected drawables and colours.
      holder.mName.setSelected(item.isSelected());
      return convertView;
    }

    final class ViewHolder {
      View root;
      TextView mName;
      ImageButton mDelete;
    }

  }


}
