/*
 * Shows the options of a single-choice question as lettered rows with at most one check at a time:
 * a row click clears every entry in checkedStates and sets only its own. getCheckedPosition reads
 * the choice back and returns -1 when nothing is checked. The adapter never writes answerIndexes
 * itself. A caller fills the map returned by getAnswerIndexes, using key true for the right option
 * and key false for a wrong pick. After the next rebind, every row ignores clicks and the right
 * and wrong icons appear.
 */
package com.evvizo.newtiku.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.newtiku.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单选题选项Adapter，继承BaseAdapter（基本适配器）
 */
public class SingleSelectAdapter extends BaseAdapter {
    // 选项的选中状态 Key代表选项的索引（下标）
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    // 用于存储答案的索引 键为true时值为正确答案的索引，键为false时值为选中的错误答案的索引
    private Map<Boolean, Integer> answerIndexes = new HashMap<>();

    // 上下文 Context 类型的成员变量对象
    private Context context;
    // 用于存储选项内容，全部选项
    private List<String> options;

    /**
     * checkedStates gets one false entry per option, with keys 0 to options.size() - 1. The click
     * handler and getCheckedPosition only loop over these keys.
     */
    public SingleSelectAdapter(Context context, List<String> options) {
        // 构造方法 初始化关键数据和状态
        this.context = context;
        this.options = options;
        // 遍历选项列表 为每个选项设置默认的选中状态为false
        for (int i = 0; i < options.size(); i++) {
            // false意味着初始时没有选项被选中
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getCount() {
        // 返回选项总数
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // 根据位置 i 获取指定的选项内容
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // 获取指定位置项的Id 返回位置索引
        return i;
    }

    /**
     * Each call sets a new listener and hides imageView, because a recycled view keeps the last
     * row's listener and icon.
     */
    @Override
    // 获取并配置每个列表项的视图(ItemView)
    public View getView(int position, View view, ViewGroup viewgroup) {
        // 声明了一个名为 SingleSelectViewHolder 类型的变量，用于缓存视图组件引用
        SingleSelectViewHolder holder;

        // 检查 view 是否为默认值(没有可以重复利用的View)
        if (view == null) {
            // 使用 from().inflate 方法来加载一个布局文件，得到一个View对象
            view = LayoutInflater.from(context).inflate(R.layout.single_select_item, viewgroup, false);
            // 对新创建的ViewHolder对象进行初始化/实例化。
            holder = new SingleSelectViewHolder();

            // 使用 view.findViewById 方法来查找布局中的各个视图元素，并将它们存储在相应的变量中
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.checkImageView = (ImageView) view.findViewById(R.id.select_image);
            holder.letterView = (TextView) view.findViewById(R.id.select);
            holder.contentView = (TextView) view.findViewById(R.id.select_content);

            // 将 holder 对象设置为 view 的 Tag，以便后续使用
            view.setTag(holder);
        } else {
            // 重复利用之前已经创建好的View对象对列表项进行布局的显示；通过View对象的 getTag() 方法来获取holder对象
            holder = (SingleSelectViewHolder) view.getTag();
        }

        // 根据当前的 position 设置不同的文本内容和视图
        // 根据位置 0 设置 holder.letterView 文本为 "A" 读取 选项的内容并显示在布局上
        switch (position) {
            // Positions 0 to 7 show letters A to H with the option at the same index; from
            // position 8 on, neither text is set.
            case 0:
                holder.letterView.setText("A");
                holder.contentView.setText(options.get(0));
                break;
            case 1:
                holder.letterView.setText("B");
                holder.contentView.setText(options.get(1));
                break;
            case 2:
                holder.letterView.setText("C");
                holder.contentView.setText(options.get(2));
                break;
            case 3:
                holder.letterView.setText("D");
                holder.contentView.setText(options.get(3));
                break;
            case 4:
                holder.letterView.setText("E");
                holder.contentView.setText(options.get(4));
                break;
            case 5:
                holder.letterView.setText("F");
                holder.contentView.setText(options.get(5));
                break;
            case 6:
                holder.letterView.setText("G");
                holder.contentView.setText(options.get(6));
                break;
            case 7:
                holder.letterView.setText("H");
                holder.contentView.setText(options.get(7));
                break;
            default:
                break;
        }

        // 根据当前 position 的选中状态设置不同的图标
        // 检查选项位置是否被选中
        if (checkedStates.get(position)) {
            // 如果被选中，设置已选择的图标
            holder.checkImageView.setImageResource(R.drawable.choose);
        } else if (!checkedStates.get(position)) {
            // 如果未被选中，设置未选择的图标
            holder.checkImageView.setImageResource(R.drawable.unchoose);
        }

        // 先隐藏对错图标，重用的行不带上一个位置的图标
        holder.imageView.setVisibility(View.GONE);
        //  检查是否有答案 检查答案索引数量是否大于0，answerIndexes的键为对错，值为对应答案的位置
        if (answerIndexes.size() > 0) {
            // 检查是否为正确的答案，获取正确答案的索引，并判断当前索引是否等于正确答案索引
            if (answerIndexes.get(true) == position) {
                // 设置正确答案的图标可见
                holder.imageView.setVisibility(View.VISIBLE);
                // 设置正确答案的图标
                holder.imageView.setImageResource(R.drawable.true_answer);
            }

            // 检查当前是否为被选中的错误答案，检查答案索引数量是否为2（包含正确答案和一个错误答案）
            if (answerIndexes.size() == 2 && answerIndexes.get(false) == position) {
                // 设置错误答案的图标可见
                holder.imageView.setVisibility(View.VISIBLE);
                // 设置错误答案的图标
                holder.imageView.setImageResource(R.drawable.false_answer);
            }

            // 为视图设置点击监听器
            view.setOnClickListener(new View.OnClickListener() {
                // With answers shown, this listener replaces the selecting one and does nothing,
                // which locks the choice. Example: answerIndexes {true: 2, false: 0} marks row 2
                // right and row 0 wrong. A map holding only {true: 2} has size 1, as when the pick
                // was right, and marks only row 2.
                @Override
                public void onClick(View view) {
                    // 无任何操作，仅用作占位符
                }
            });
        } else {
            // 当答案索引不存在时，为视图设置点击监听器
            view.setOnClickListener(new View.OnClickListener() {
                // Clears every check before setting this one, so at most one entry in
                // checkedStates is true. notifyDataSetChanged then redraws every row's icon.
                @Override
                public void onClick(View view) {
                    // 遍历 checkedStates，将所有选项的选中状态设为false
                    for (int i : checkedStates.keySet()) {
                        // Writing to keys that already exist while iterating keySet makes no
                        // structural change, so the loop does not throw
                        // ConcurrentModificationException.
                        checkedStates.put(i, false);
                    }
                    // 将当前位置的选项（position）的选中状态设为true
                    checkedStates.put(position, true);
                    // 通知适配器数据发生变化，需要重新加载视图
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    // 定义一个内部 final 类，用于缓存 ListView 中每个项的视图组件引用
    public final class SingleSelectViewHolder {
        // 图片视图，用于显示答案对错的图标
        public ImageView imageView;
        // 选择图片视图，用于显示是否选择的状态图标
        public ImageView checkImageView;
        // 字母视图，用于显示选项的字母标识（如 A、B、C ）
        public TextView letterView;
        // 内容视图，用于显示选项的具体内容
        public TextView contentView;
    }

    // 定义一个公共方法，用于获取当前选中的选项的位置
    public int getCheckedPosition() {
        // 检查选中状态，遍历checkedStates映射中的所有键（即选项的索引）
        for (int i : checkedStates.keySet()) {
            // 如果当前索引i对应的值为true（表示该选项被选中），则返回该索引
            if (checkedStates.get(i)) {
                // Because the click handler keeps at most one true entry, the HashMap's key order
                // does not change which index is returned.
                return i;
            }
        }
        // 没有选中任何选项：如果遍历完checkedStates后，没有找到被选中的选项，则返回一个-1，表示未选择任何选项
        return -1;
    }

    // 定义了一个公共方法，用于获取答案索引映射
    public Map<Boolean, Integer> getAnswerIndexes() {
        // 返回answerIndexes，键为对错，值为答案索引
        return answerIndexes;
    }
}
