/*
 * Renders a mixed list of JobGroup folders and NetPartTimeJob postings in one row layout. A group
 * row hides the job-only views and shows a folder icon, name and creation date, while bindJob
 * fills status, up to three work-type tags, salary, title, date and deposit marker. Since both
 * kinds share recycled rows, each bind sets the visibility of every view that either kind hides.
 * The checkbox follows the inherited isEditing flag, and bindJob is static so it can be called
 * without an adapter instance.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.JobGroup;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.ui.widget.CircularImageView;
import com.raltator.jobnowchina.util.DisplayUtils;

public class SelectJobAdapter<T> extends BaseListAdapter<T> {

    public SelectJobAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectJobViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_select_job_item, null);
            holder = new SelectJobViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectJobViewHolder) convertView.getTag();
        }
        // Checkbox visibility follows edit mode on every bind, since rows are recycled.
        holder.checkedView.setVisibility(isEditing ? View.VISIBLE : View.GONE);

        T object = getItem(position);

        // Circle clipping is turned off for both kinds, since both set rectangular drawables.
        holder.iconView.setIsCircleEnable(false);
        // Any item that is not a JobGroup is cast to NetPartTimeJob, so the list may hold only
        // these two types.
        if (object instanceof JobGroup) {
            JobGroup jobGroup = (JobGroup) object;
            holder.iconView.setImageResource(R.drawable.icon_file);
            holder.statusView.setVisibility(View.GONE);
            holder.eva1View.setVisibility(View.GONE);
            holder.eva2View.setVisibility(View.GONE);
            holder.eva3View.setVisibility(View.GONE);
            holder.salaryView.setVisibility(View.GONE);
            // Hidden views stay hidden only until bindJob makes them visible again when the row is
            // reused for a job.
            holder.unitView.setVisibility(View.GONE);

            holder.nameView.setText(jobGroup.groupName);
            holder.onlineTimeView.setText(DisplayUtils.formatDate(jobGroup.createTime));

            holder.checkedView.setImageResource(jobGroup.isChecked
                                                        ? R.drawable.checkbox_red_on
                                                        : R.drawable.checkbox_red_off);
            holder.depositView.setVisibility(View.GONE);
        } else {
            bindJob(holder, (NetPartTimeJob) object);
        }
        return convertView;
    }

    /**
     * Must set visibility for status, tags, salary, unit and deposit, since a row last used for a
     * group arrives with all of them hidden.
     */
    public static void bindJob(SelectJobViewHolder holder, NetPartTimeJob job) {
        // job icon
        holder.iconView.setImageResource(R.drawable.icon_intent_netjob);
        // job status;
        holder.statusView.setVisibility(View.VISIBLE);
        // Statuses 2, 5 and 6 each get a label and colour; any other status hides the label
        // entirely.
        switch (job.getStatus()) {
            case 2:// 待招聘
                holder.statusView.setText(R.string.wait_post);
                holder.statusView.setTextColor(App.getInstance().getResources()
                        .getColor(R.color.color_light_yellow));
                break;
            case 5:// 工作中
                holder.statusView.setText(R.string.working);
                holder.statusView.setTextColor(App.getInstance().getResources()
                        .getColor(R.color.color_light_green));
                break;
            case 6:// 关闭
                holder.statusView.setText(R.string.closed);
                holder.statusView.setTextColor(App.getInstance().getResources()
                        .getColor(R.color.color_light_red));
                break;
            default:
                holder.statusView.setVisibility(View.GONE);
                break;
        }

        // job type
        holder.eva1View.setVisibility(View.INVISIBLE);
        holder.eva2View.setVisibility(View.INVISIBLE);
        holder.unitView.setVisibility(View.VISIBLE);
        holder.eva3View.setVisibility(View.INVISIBLE);
        // At most three tags are shown, one per eva view; the count drops to the number of parts
        // when fewer exist.
        int work_types = 3;

        String workType = job.getWorkTypeStr();
        if (!TextUtils.isEmpty(workType)) {
            // Splits on commas: "A,B,C,D" shows A, B and C and drops D, while "A,B" fills eva1 and
            // eva2 and leaves eva3 INVISIBLE. Trailing empty parts are discarded by split.
            String[] strs = workType.split("\\,");
            if (strs.length <= work_types)
                work_types = strs.length;

            for (int i = 0; i < work_types; i++) {
                if (i == 0) {
                    holder.eva1View.setVisibility(View.VISIBLE);
                    holder.eva1View.setText(strs[0]);
                } else if (i == 1) {
                    holder.eva2View.setVisibility(View.VISIBLE);
                    holder.eva2View.setText(strs[1]);
                } else if (i == 2) {
                    holder.eva3View.setVisibility(View.VISIBLE);
                    holder.eva3View.setText(strs[2]);
                }
            }

        }
        // job salary
        holder.salaryView.setVisibility(View.VISIBLE);
        // Concatenating with "" turns the salary into text whatever its numeric type.
        holder.salaryView.setText("" + job.getSallary());

        // job title
        holder.nameView.setText(job.getTitle());

        // job create time.
        holder.onlineTimeView.setText(DisplayUtils.formatDate(job.getCreateTime()));

        holder.checkedView.setImageResource(job.isChecked
                                                    ? R.drawable.checkbox_red_on
                                                    : R.drawable.checkbox_red_off);

        // The deposit marker shows only for a positive depositId.
        holder.depositView.setVisibility(job.depositId > 0 ? View.VISIBLE : View.GONE);
    }

    public static class SelectJobViewHolder {

        public TextView nameView;
        public TextView salaryView;
        public TextView statusView;
        public TextView eva1View;
        public TextView eva2View;
        public TextView eva3View;
        public TextView unitView;
        public TextView onlineTimeView;
        public TextView depositView;
        public ImageView checkedView;
        public CircularImageView iconView;

        /**
         * The row layout must contain each id looked up here, or the matching field is null and
         * binding throws.
         */
        public SelectJobViewHolder(View convertView) {
            iconView = (CircularImageView) convertView.findViewById(R.id.item_job_icon);
            nameView = (TextView) convertView.findViewById(R.id.item_job_name);
            depositView = (TextView) convertView.findViewById(R.id.item_deposit);
            salaryView = (TextView) convertView.findViewById(R.id.item_job_sal);
            statusView = (TextView) convertView.findViewById(R.id.job_status);
            eva1View = (TextView) convertView.findViewById(R.id.item_job_eva1);
            eva2View = (TextView) convertView.findViewById(R.id.item_job_eva2);
            eva3View = (TextView) convertView.findViewById(R.id.item_job_eva3);
            unitView = (TextView) convertView.findViewById(R.id.unit);
            onlineTimeView = (TextView) convertView.findViewById(R.id.item_job_onlinetime);
            checkedView = (ImageView) convertView.findViewById(R.id.checked);
        }
    }
}
