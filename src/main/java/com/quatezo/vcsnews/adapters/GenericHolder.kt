package com.quatezo.vcsnews.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain view holder that only wraps an inflated row view.
 */
class GenericHolder(view: View) : RecyclerView.ViewHolder(view)
