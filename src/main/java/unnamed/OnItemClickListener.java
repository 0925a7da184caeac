package unnamed;

/**
 * 列表项点击回调，只传位置
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
