/*
 * Supplies rows for the list of the user's own messages, each showing an entry's text in an
 * inflated item layout. A recycled row keeps its ViewHolder as its tag, so the TextView is looked
 * up only once, when the row is first inflated.
 */
package quadenex.gamepic.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import quadenex.gamepic.R;

public class OriginalWhisperAdapter extends ArrayAdapter<OriginalWhisperEntry> {

    // アンドロイドリソースを取得するクラス
    private LayoutInflater mInflater;

    public OriginalWhisperAdapter(Context context, List<OriginalWhisperEntry> objects) {
        this(context, 0, objects);
    }

    /**
     * itemResourceId goes only to ArrayAdapter. Rows are inflated from original_whisper_item in
     * getView, so the 0 passed by the other constructor does not affect them.
     */
    public OriginalWhisperAdapter(Context context, int itemResourceId, List<OriginalWhisperEntry> objects) {
        super(context, itemResourceId, objects);

        // LayoutInflaterの取得
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if( convertView != null ){
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        else{
            // リスト項目のレイアウトを設定する。
            view = mInflater.inflate(R.layout.original_whisper_item, null);
            // 項目のテキスト部分を設定する。
            holder = new ViewHolder();
            holder.whisperText = (TextView)view.findViewById(R.id.original_whisper_item_text);
            view.setTag(holder);
        }

        // アダプタに設定されたデータを取り出す
        OriginalWhisperEntry item = getItem(position);
        // 項目の描画
        if (item != null) {
        	holder.whisperText.setText(item.getContent());
        }

        // 項目を描画した結果を返す。
        return view;
     }
    
    // 選択アイテム
    private class ViewHolder {
        TextView whisperText;
    }
}
