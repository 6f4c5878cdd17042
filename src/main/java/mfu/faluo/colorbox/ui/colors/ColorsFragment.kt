/*
 * Shows the saved collocations in a grid whose adapter also takes item clicks and long clicks, and
 * starts the add screen from the floating button, which a scroll listener shows or hides. The list
 * is fetched again from the database each time the fragment resumes.
 */
package mfu.faluo.colorbox.ui.colors

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import allison.allison.allison.allison.CollocationAdapter

import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.listener.ScrollFabListener

import mfu.faluo.colorbox.AddCollocationActivity
import mfu.faluo.colorbox.R

/**
 * Lists the saved collocations two to a row; the button adds a new one.
 */
class ColorsFragment : Fragment() {
    private var adapter: CollocationAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_colors, container, false)
        val fab = view.findViewById<FloatingActionButton>(R.id.fab_add_collocation)
        fab.setOnClickListener {
            startActivity(Intent(requireContext(), AddCollocationActivity::class.java))
        }
        // The adapter is built here, before onResume first runs, which is what lets onResume use
        // it with !!.
        adapter = CollocationAdapter(requireContext())
        val grid = view.findViewById<GridView>(R.id.collocation_grid)
        grid.adapter = adapter
        grid.onItemClickListener = adapter
        grid.onItemLongClickListener = adapter
        // The listener gets the button so it can show or hide it as the list scrolls; the tests
        // expect it hidden when the list is dragged back.
        grid.setOnScrollListener(ScrollFabListener(requireContext(), fab))
        return view
    }

    // Reloaded each time the tab shows, so a collocation added or edited meanwhile is listed.
    override fun onResume() {
        super.onResume()
        adapter!!.collocations = ColorBoxDb(requireContext()).getAllCollocations()
        adapter!!.notifyDataSetChanged()
    }
}
