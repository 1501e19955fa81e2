// Stand-in for the Android support library's android.support.v7.widget.RecyclerView, which no
// registry serves: a vertical list that shows one view holder per item of its adapter and follows
// the adapter's notifyItemInserted and notifyItemRemoved. Only the members this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
	private Adapter adapter;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.recyclerView = null;
		this.adapter = adapter;
		removeAllViews();
		if (adapter != null) {
			adapter.recyclerView = this;
			for (int i = 0; i < adapter.getItemCount(); i++)
				insertItem(i);
		}
	}

	public Adapter getAdapter() {
		return adapter;
	}

	@SuppressWarnings("unchecked")
	private void insertItem(int position) {
		// viewType is always 0 here, unlike RecyclerView, which passes getItemViewType(position).
		ViewHolder holder = adapter.onCreateViewHolder(this, 0);
		adapter.onBindViewHolder(holder, position);
		addView(holder.itemView, position);
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyItemInserted(int position) {
			if (recyclerView != null)
				recyclerView.insertItem(position);
		}

		public final void notifyItemRemoved(int position) {
			if (recyclerView != null)
				recyclerView.removeViewAt(position);
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
