/*
 * Shows the user's notifications in a RecyclerView fed by NotificationsViewModel. onCreateView
 * sets the toolbar title and gets the view model, and onViewCreated builds the adapter and
 * attaches it to the list. It then starts the fetch and observes two LiveData streams against the
 * view's lifecycle. A result hides the host dialog, replaces the adapter's list, replays the list
 * animation and clears the navigation notification badge. An error hides the dialog and passes the
 * host activity to the error's handler.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.NotificationModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.NotificationAdapter
import com.norlafen.sindbad.viewmodel.NotificationsViewModel

class NotificationsFragment : Fragment(), NotificationAdapter.OnItemClick {
    /**
     * Set in onCreateView, so every later toolbar, dialog and navigation call needs onCreateView
     * to have run first.
     */
    lateinit var activity: MainAppContentActivity
    private lateinit var notificationsViewModel: NotificationsViewModel
    private lateinit var adapter: NotificationAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The host is taken from the static MainAppContentActivity.getInstance(), not from this
        // fragment's own attachment.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showToolbarName(getString(R.string.title_notifications))
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives a
        // recreated view.
        notificationsViewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = NotificationAdapter(requireContext(), this@NotificationsFragment)
        // loadData reads the adapter field, so the adapter must be built on the line above first.
        loadData()
        notificationsViewModel.getNotification()
        // Observing after the fetch starts still works, because LiveData hands its latest value to
        // a new observer once it is active.
        observeData()
    }

    private fun observeData() {
        // viewLifecycleOwner removes these observers when the view is destroyed, so a rebuilt view
        // does not get duplicate callbacks.
        notificationsViewModel.notificationLiveData.observe(viewLifecycleOwner, object :
                Observer<List<NotificationModel>> {
            override fun onChanged(t: List<NotificationModel>?) {
                activity.hideDialog()
                adapter.list = t!!
                requireView().findViewById<RecyclerView>(R.id.rv_notification_list)
                        .scheduleLayoutAnimation()
                activity.navigation.hideBadgeForNotification()
            }
        })
        notificationsViewModel.notificationLiveError
                .observe(viewLifecycleOwner, object :
                        Observer<ErrorUtil> {
                    override fun onChanged(t: ErrorUtil?) {
                        activity.hideDialog()
                        t!!.errorHandler(activity)
                    }
                })
    }

    private fun loadData() {
        with(requireView().findViewById<RecyclerView>(R.id.rv_notification_list)) {
            // The receiver here is the RecyclerView, so the fragment's context and adapter field
            // must be named with this@NotificationsFragment.
            layoutManager = LinearLayoutManager(this@NotificationsFragment.context)
            adapter = this@NotificationsFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()
        activity.toolbar.showCartLayout(true)
        // Tapping the cart in the toolbar follows this navigation action to the cart screen.
        activity.toolbar.cartLayoutDirectionTo(R.id.action_navigation_notifications_to_cartFragment)
    }

    override fun itemSelected(item: NotificationModel) {

    }

}
