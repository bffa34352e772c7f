// Stand-in for the drop-down spinner library of the filter row (not served here): an
// AppCompatSpinner with the calls the list makes on it.
package catchup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner

class FilterSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    fun interface OnSpinnerItemSelectedListener {
        fun onItemSelected(spinner: FilterSpinner, position: Int)
    }

    var selectedIndex: Int
        get() = selectedItemPosition
        set(value) = setSelection(value)

    fun attachDataSource(items: List<String>) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items)
    }

    fun setOnSpinnerItemSelectedListener(listener: OnSpinnerItemSelectedListener) {
        onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                listener.onItemSelected(this@FilterSpinner, position)

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
}
