package com.raltalin.lamusica.episode

/**
 * Each episode row holder gets this listener. Date header holders get none.
 */
interface OnChildFocusChangeListener {
    /**
     * Called when the focus of a child view of a RecyclerView changes.
     *
     * @param adapterPosition the adapter position of the child view that this listener was
     * attached to
     */
    fun onChildFocusChanged(adapterPosition: Int)
}
