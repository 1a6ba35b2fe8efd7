/*
 * Holds the state of a screen that creates or edits one video group. It is restored from the
 * SavedStateHandle flags and from the group list and cameras in VideoGroupStore. The newGroup flag
 * chooses whether edits go to a fresh VideoGroup or to the stored group at videoGroupPosition.
 * Name, camera and view-type changes are applied to that group, and then saveGroups writes the
 * whole list back. For a new group, the name and view type stay in memory until
 * assignCamerasToGroup triggers a save.
 */
package app.camera

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.storage.VideoGroupStore
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup
import com.renvatro.android.smartpanicsNG.domain.video.VideoItem
import kotlinx.coroutines.launch

class VideoGroupManagerViewModel (private val savedState: SavedStateHandle): ViewModel() {

    private var editingPosition = -1
    private var isNewGroup: Boolean = true
    private var newGroup: VideoGroup = VideoGroup()
    private var currentGroup: VideoGroup? = null
    private var groups: ArrayList<VideoGroup> = arrayListOf()
    private var cameras: List<VideoItem> = emptyList()

    private var groupName: String = ""
    private var groupCamerasJson: String = ""
    private var selectedCamerasJson: String = ""

    init {
        loadState()
    }

    private fun loadState() {
        isNewGroup = savedState.get<Boolean>("com.renvatro.android.PanicAssistant.newGroup") ?: true
        // -1 means no stored group is being edited. Any value of 0 or more must be a valid index
        // into the stored groups, or the lookup below throws.
        editingPosition = savedState.get<Int>("com.renvatro.android.PanicAssistant.videoGroupPosition") ?: -1

        groups = VideoGroupStore.getGroups()
        cameras = VideoGroupStore.getCameras() ?: emptyList()
        // groupName holds the Gson JSON of all stored cameras, and getGroupName returns this
        // string.
        groupName = toJson2(cameras) ?: ""

        if (editingPosition >= 0) {
            currentGroup = groups[editingPosition]
            groupCamerasJson = toJson2(currentGroup!!.group) ?: ""
        }
    }

    private fun saveGroups() {
        if(isNewGroup) {
            // The identity check stops repeated saves from appending the same new group twice. For
            // example, a second camera assignment replaces the group's cameras, but the list keeps
            // one entry.
            if (groups.none { it === newGroup }) groups.add(newGroup)
        } else {
            // This needs a non-null currentGroup, which loadState sets only when editingPosition
            // is 0 or more.
            groups[editingPosition] = currentGroup as VideoGroup
        }

        VideoGroupStore.saveGroups(groups)
    }

    fun assignCamerasToGroup(cameras: List<VideoItem>) {
        if(isNewGroup) {
            // Copying into a new ArrayList keeps later changes to the caller's list out of the
            // group.
            newGroup.group = ArrayList(cameras)
        } else {
            currentGroup?.let { g ->
                g.group = ArrayList(cameras)
            }
            // Keeps getGroupCamerasJson in step with the edited group. For a new group it stays
            // empty.
            groupCamerasJson = toJson2(ArrayList(cameras)) ?: ""
        }
        viewModelScope.launch {
            saveGroups()
        }
    }

    fun deleteGroup() {
        // Removes the stored group being edited and persists the list right away, without going
        // through saveGroups.
        groups.remove(currentGroup)

        VideoGroupStore.saveGroups(groups)
    }

    fun editGroupName(name: String): Boolean{
        if (isNewGroup) {
            newGroup.groupName = name
        } else {
            viewModelScope.launch {
                getCurrentGroup()?.let { g ->
                    g.groupName = name
                }
                saveGroups()
            }
        }

        return true
    }

    fun getGroupName(): String {
        return groupName
    }

    fun getGroupCamerasJson(): String {
        return groupCamerasJson
    }

    fun isNewGroup(): Boolean {
        return isNewGroup
    }

    /**
     * Serializes the list with a new Gson instance on each call.
     */
    private fun toJson2(list: List<VideoItem>): String? {
        val gson = Gson()

        return gson.toJson(list)
    }

    fun getCurrentGroup() = currentGroup


    fun setViewType(type: Int): Boolean {
        if (isNewGroup) {
            newGroup.viewType = type
        }
        else {
            viewModelScope.launch {
                getCurrentGroup()?.let { g ->
                    g.viewType = type
                }
                saveGroups()
            }
        }

        return true
    }
}
