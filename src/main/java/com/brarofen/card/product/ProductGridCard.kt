package com.brarofen.card.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.model.Product

/** A product in a grid of width-wide cards, margin apart: its name and its price. */
class ProductGridCard(parent: ViewGroup, width: Int, margin: Int) {
    val containerView: View = LayoutInflater.from(parent.context).inflate(R.layout.card_product_grid, parent, false).apply {
        (layoutParams as ViewGroup.MarginLayoutParams).also {
            it.width = width
            it.setMargins(margin, margin, margin, margin)
        }
    }
    var product: Product? = null
        private set

    fun bind(product: Product) {
        this.product = product
        containerView.findViewById<TextView>(R.id.title).text = product.displayName
        // Price is in hundredths: 9800 displays as "98.0 元".
        containerView.findViewById<TextView>(R.id.token).text = "${product.price / 100.0f} 元"
    }
}
