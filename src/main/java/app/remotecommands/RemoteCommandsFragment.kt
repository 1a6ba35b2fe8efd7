/*
 * Shows an account's remote commands in a list, asks for confirmation before sending one, and
 * reports whether the send worked. onCreate builds the presenter from two account requests,
 * creates the adapter and derives the shared icon base URL. onViewCreated attaches the fragment to
 * the presenter and starts loading. The presenter then drives the screen through the
 * RemoteCommandsView methods for progress, refresh, retry, command list, success and send error.
 * The host supplies its callbacks through setUiListener and setSecondaryListener, and create packs
 * the arguments the lifecycle methods read.
 */
package app.remotecommands

import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.alarm.widgets.ConfirmDialog
import callbacks.ApiCallback
import api.ApiClient
import auth.AuthProvider
import preferences.AppPreferences
import com.renvatro.android.smartpanicsNG.domain.ImageDownload as DownloadRequest
import com.renvatro.android.smartpanicsNG.domain.model.commands.RemoteCommand
import com.renvatro.android.smartpanicsNG.domain.model.commands.SentCommand
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permissions.FeatureFlags
import helpers.ImageDownloadTask
import helpers.ImageDownloadListener
import ui.viewextensions.setGone
import ui.viewextensions.setVisible
import java.io.File
import java.util.concurrent.RejectedExecutionException
import org.json.JSONObject

class RemoteCommandsFragment : Fragment(), RemoteCommandsView {
    private lateinit var contentLayout: LinearLayout
    private lateinit var sentCommandLayout: LinearLayout
    private lateinit var emptyCard: CardView
    private lateinit var rvCommands: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressLayout: RelativeLayout
    private lateinit var retryLayout: RelativeLayout
    private lateinit var retryButton: AppCompatButton
    private var adapter: CommandsAdapter? = null
    private lateinit var closeButton: ImageView
    private lateinit var historyButton: ImageView
    /**
     * Read from the SHOW_HISTORY_BTN argument; when false the history button is hidden and no
     * sent-commands request is made.
     */
    private var showHistoryButton = false
    private lateinit var accountId: String
    private var presenter: RemoteCommandsPresenter? = null
    /**
     * Host-supplied through setUiListener; showSuccess falls back to its own message when calling
     * it throws, including when it was never set.
     */
    private lateinit var uiListener: CommandsListener
    private var secondaryListener: SecondaryListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // A missing ID_CUENTA becomes an empty string, but the id must be numeric anyway, because
        // toInt() below throws NumberFormatException otherwise.
        accountId = requireArguments().getString("ID_CUENTA") ?: ""
        showHistoryButton = requireArguments().getBoolean("SHOW_HISTORY_BTN", false)
        val commandsRequest = CommandsRequest(ApiClient.getInstance(), AuthProvider.getInstance(), accountId)
        val accountCommands = CommandsByAccountRequest(
            ApiClient.getInstance(),
            AuthProvider.getInstance(),
            accountId.toInt()
        )
        presenter = RemoteCommandsPresenter(commandsRequest, accountCommands)
        adapter = CommandsAdapter(adapterListener)
        // Keeps the text before the first slash of the image base URL: for a base of a/b/c the
        // result is a, so the commands base becomes a/Comandos/. The base must contain a slash,
        // since indexOf returns -1 otherwise and substring throws.
        val imagesUrl = AppPreferences.getImageBaseURL()!!.substring(
            0,
            AppPreferences.getImageBaseURL().indexOf("/")
        )
        // Stored in the companion object, so every instance shares it, and the adapter's
        // downloadIcon prefixes it to each icon name.
        commandsImageBaseUrl = """$imagesUrl/Comandos/"""
    }

    /**
     * Declared below onCreate but initialized during construction, so it already exists when
     * onCreate hands it to the adapter.
     */
    private val adapterListener: CommandsAdapter.OnCommandClickListener = object : CommandsAdapter.OnCommandClickListener {
        override fun onCommandClick(command: RemoteCommand) {
            this@RemoteCommandsFragment.onCommandClicked(command)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.fragment_comandos, container, false)
        rvCommands = root.findViewById(R.id.rv_commands)
        swipeRefresh = root.findViewById(R.id.swipeRefresh)
        progressLayout = root.findViewById(R.id.progress_overlay)
        retryLayout = root.findViewById(R.id.retry_overlay)
        retryButton = root.findViewById(R.id.btn_retry)
        val title = root.findViewById<TextView>(R.id.txtTitle)
        title.text = requireArguments().getString("NOMBRE_CUENTA")
        closeButton = root.findViewById(R.id.imgCerrar)
        closeButton.setOnClickListener(View.OnClickListener {
            try{
                // A RejectedExecutionException from the listener falls back to parentFragmentManager.popBackStack().
                // setUiListener must have been called before the close button is tapped.
                uiListener.onClose()
            } catch (e: RejectedExecutionException){
                parentFragmentManager.popBackStack()
            }
        })
        historyButton = root.findViewById(R.id.btnResetSms)
        historyButton.setOnClickListener(View.OnClickListener {
            secondaryListener?.onHistoryRequested()
        })
        // With the flag set, the button's final visibility depends on whether the account has any
        // sent commands.
        if (showHistoryButton) {
            updateHistoryButtonVisibility()
        } else {
            historyButton.setGone()
        }
        setupListeners()
        rvCommands.setAdapter(adapter)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attach comes before loading so the presenter's callbacks have a view to reach.
        presenter?.attach(this)
        presenter?.loadCommands()
        contentLayout = view.findViewById(R.id.llInfoComandos)
        sentCommandLayout = view.findViewById(R.id.llComandoEnviado)
        emptyCard = view.findViewById(R.id.cvNoData)

        // When a command is passed in, the card gets side margins, padding and a white background
        if (requireArguments().containsKey("COMMAND")) {
            view.findViewById<CardView>(R.id.cardView2).run{
                (layoutParams as FrameLayout.LayoutParams).apply {
                    setMargins(
                        this@RemoteCommandsFragment.resources.getDimensionPixelSize(R.dimen.tamanio_dos),
                        0,
                        this@RemoteCommandsFragment.resources.getDimensionPixelSize(R.dimen.tamanio_dos),
                        0
                    )
                    // Reassigning layoutParams makes the card apply the changed margins.
                    layoutParams = this
                }

                radius = this@RemoteCommandsFragment.resources.getDimension(R.dimen.radio_uno)

                setContentPadding(
                    this@RemoteCommandsFragment.resources.getDimensionPixelSize(R.dimen.tamanio_tres),
                    this@RemoteCommandsFragment.resources.getDimensionPixelSize(R.dimen.tamanio_tres),
                    this@RemoteCommandsFragment.resources.getDimensionPixelSize(R.dimen.tamanio_tres),
                    this@RemoteCommandsFragment.resources.getDimensionPixelSize(R.dimen.tamanio_tres)
                )

                setCardBackgroundColor(this@RemoteCommandsFragment.resources.getColor(R.color.colorBlanco))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is created in onCreate, which always runs before onResume, so the
        // assertion holds there.
        presenter!!.resume()
    }
    fun setSecondaryListener(uiListenerSecond: SecondaryListener) {
        secondaryListener = uiListenerSecond
    }
    fun setUiListener(uiListener: CommandsListener) {
        this.uiListener = uiListener
    }

    private fun setupListeners() {
        // Pull-to-refresh passes true and the retry button passes false to the presenter's load.
        swipeRefresh.setOnRefreshListener { presenter!!.load(true) }
        retryButton.setOnClickListener { presenter!!.load(false) }
    }

    private fun updateHistoryButtonVisibility() {
        // Fetches the account's sent commands. A non-empty list shows the button, while an empty
        // list or any error hides it; onComplete does nothing.
        SentCommandsRequest(ApiClient.getInstance(), AuthProvider.getInstance(), accountId)
            .execute(object : ApiCallback<List<SentCommand>>(){
                override fun onSuccess(comandosEnviados: List<SentCommand>) {
                    if(comandosEnviados.isEmpty()) historyButton.setGone() else historyButton.setVisible()
                }

                override fun onComplete() {  }

                override fun onError(e: Throwable) {
                    historyButton.setGone()
                }
            })
    }

    fun onCommandClicked(clickedCommand: RemoteCommand) {
        ConfirmDialog(
            requireContext(),
            null,
            getString(R.string.confirm_send_command, clickedCommand.name),
            true,
            getString(R.string.send)
        ) {
                // The dialog's result arrives untyped and is cast to Boolean, and only true sends
                // the command through the presenter.
                accepted -> if (accepted as Boolean) presenter!!.sendCommand(clickedCommand)
        }.show()
    }

    override fun setProgressVisible(visible: Boolean) {
        progressLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showRefreshing(refreshing: Boolean) {
        swipeRefresh.isRefreshing = refreshing
    }

    override fun setRetryVisible(visible: Boolean) {
        retryLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Null and empty lists both lead to the empty state, so the adapter only ever receives a
     * non-empty list from here.
     */
    override fun setCommands(commands: List<RemoteCommand>?) {
        if (commands.isNullOrEmpty()) {
            showEmptyState()
        }else{
            showCommands(commands)
        }
    }

    private fun showCommands(commands: List<RemoteCommand>){
        swipeRefresh.setVisible()
        rvCommands.setVisible()
        adapter?.setItems(commands)
    }

    private fun showEmptyState(){
        // Hiding swipeRefresh also takes away pull-to-refresh while the empty card is shown.
        swipeRefresh.setGone()
        rvCommands.setGone()
        emptyCard.setVisible()
    }

    override fun showSuccess() {
        try {
            // Any exception thrown here, including an uninitialized uiListener, switches to the
            // fallback below.
            uiListener.onSuccess()
        } catch (e: Exception) {
            // Fallback: show the sent-command message and close after two seconds
            contentLayout.setGone()
            sentCommandLayout.setVisible()
            // lifecycleScope cancels the delayed pop if the fragment's lifecycle is destroyed
            // first.
            lifecycleScope.launch {
                delay(2000)
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun showSendError() {
        // Shows the send-error message in a ConfirmDialog whose result handler ignores the answer.
        ConfirmDialog(
            requireContext(),
            null,
            getString(R.string.error_send_command),
            false,
            null
        ) {}.show()
    }

    /**
     * Binds each command's name and, once it exists in local storage, its icon, and passes row
     * taps to the listener. Icons missing on disk are downloaded, and every row is redrawn when a
     * download finishes.
     */
    class CommandsAdapter(
        private val listener: OnCommandClickListener
    ) : RecyclerView.Adapter<CommandsAdapter.CommandViewHolder>() {
        interface OnCommandClickListener {
            fun onCommandClick(command: RemoteCommand)
        }

        /**
         * Becomes null only after setItems(null); getItemCount then reports zero.
         */
        private var items: List<RemoteCommand>? = emptyList()

        /**
         * Runs when an icon download completes, and rebinding every row lets resolveIconPath find
         * the newly saved file.
         */
        private val refreshRunnable = ImageDownloadListener {
            notifyDataSetChanged()
        }

        /**
         * Reads the icon field from the command's JSON config. Malformed JSON, a missing field or
         * a name outside the icon directory all yield an empty string.
         */
        private fun parseIconName(config: String): String {
            return try {
                val icon = JSONObject(config)
                    .getString("icon")
                if (isInsideIconDir(icon)) icon else ""
            } catch (e: Exception) {
                Log.d(TAG, "No se pudo obtener las imagenes de Comandos.")
                ""
            }
        }

        /**
         * Compares canonical paths: a.png resolves to dir/a.png and passes, while ../a.png
         * resolves beside dir and fails. An empty name resolves to dir itself and fails, because
         * the check requires a separator after the directory.
         */
        private fun isInsideIconDir(icon: String): Boolean {
            val dir = File("""${FeatureFlags.getStorageDir()}/Gallery/SmartPanics/Comandos""").canonicalFile
            val file = File(dir, icon).canonicalFile
            return file.path.startsWith(dir.path + File.separator)
        }

        /**
         * Returns the name only when the file already exists locally; otherwise the row's image is
         * cleared in onBindViewHolder.
         */
        private fun resolveIconPath(config: String): String {
            val icon = parseIconName(config)
            val file = File(
                """${FeatureFlags.getStorageDir()}/Gallery/SmartPanics/Comandos/$icon"""
            )
            return if (file.exists()) icon else ""
        }

        /**
         * Names shorter than two characters are skipped. Each file is saved in the same directory
         * resolveIconPath checks and is fetched from the shared commands base URL plus the name. A
         * full thread pool only prints the stack trace, and the row stays without an icon until a
         * later setItems.
         */
        private fun downloadIcon(icon: String?) {
            if (!icon.isNullOrEmpty() && icon.length > 1) {
                try {
                    ImageDownloadTask(
                        refreshRunnable,
                        false
                    ).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        DownloadRequest(
                            "",
                            """${FeatureFlags.getStorageDir()}/Gallery/SmartPanics/Comandos/$icon""",
                            commandsImageBaseUrl + icon,
                            1
                        )
                    )
                } catch (ree: RejectedExecutionException) {
                    ree.printStackTrace()
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CommandViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comando_remoto_div, parent, false)
            return CommandViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: CommandViewHolder,
            position: Int
        ) {
            // items is non-null here, because getItemCount returns zero when it is null.
            val command = items!![position]
            val resolvedIcon = resolveIconPath(command.config)
            holder.titleView.text = command.name
            holder.itemView.setOnClickListener {
                listener.onCommandClick(command)
            }
            if (resolvedIcon.isNotEmpty()) {
                holder.iconView.setImageBitmap(
                    BitmapFactory.decodeFile(
                        """${FeatureFlags.getStorageDir()}/Gallery/SmartPanics/Comandos/$resolvedIcon"""
                    )
                )
            } else {
                holder.iconView.setImageDrawable(null)
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        /**
         * commands must be non-null. Rows are redrawn first, then a download starts for every
         * parsed icon name, even ones already on disk.
         */
        fun setItems(
            commands: List<RemoteCommand>?
        ) {
            items = commands
            notifyDataSetChanged()
            for (command in commands!!) {
                val icon = parseIconName(command.config)
                downloadIcon(icon)
            }
        }

        inner class CommandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.txtNombreComando)
            val iconView: ImageView = itemView.findViewById(R.id.imgComando)
        }
    }

    companion object {
        private val TAG = RemoteCommandsFragment::class.java.simpleName
        private var commandsImageBaseUrl: String = ""
        /**
         * Packs the arguments read by onCreate, onCreateView and onViewCreated. COMMAND is stored
         * only when non-empty, and only its presence is checked, to restyle the card.
         */
        fun create(accountId: String, accountName: String, showHistoryButton: Boolean = false, command: String = ""): RemoteCommandsFragment {
            val args = Bundle()
            args.putString("ID_CUENTA", accountId)
            args.putString("NOMBRE_CUENTA", accountName)
            args.putBoolean("SHOW_HISTORY_BTN", showHistoryButton)
            if (command.isNotEmpty()) args.putString("COMMAND", command)
            val fragment = RemoteCommandsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
