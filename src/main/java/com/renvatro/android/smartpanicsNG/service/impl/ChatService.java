package com.renvatro.android.smartpanicsNG.service.impl;

import alerts.AlertSender;
import app.location.NotificationHelper;
import chat.ChatMessages;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.chat.ChatMessageModel;
import com.renvatro.android.smartpanicsNG.domain.model.chat.ChatMessageResponse;
import hub.ChatConnectionListener;
import hub.ChatListener;
import hub.ChatMessage;
import hub.HubConnection;
import hub.HubConnectionImpl;
import http.HttpRequest;
import http.ResponseCallback;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Servicio que maneja el chat con los operadores a través de un hub de mensajes.
 */
public final class ChatService extends Service implements ChatListener, ChatConnectionListener {


    private final String sosIntentAction = "com.renvatro.android.PanicAssistant.action.SmartPanicsSosIntent";

    private final String tag = ChatService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();

    private String authHeader = "";

    private String userId = "";

    private String roomId = "";

    private HubConnection connection;

    private Handler handler;

    // Nombres de eventos
    private String sendEventName = "SendMessage";
    private String receiveEventName = "ReceiveMessage";

    public static final Companion Companion;

    public static String cancelChatServiceName;

    /**
     * Field initializers run when the service object is built, so the server config must already
     * be loaded by then.
     */
    private final String accountId = String.valueOf(RenvaTroApplication.mAppServerData.getPort());

    private final String baseUrl = RenvaTroApplication.mAppServerData.getIp();
    private final String hubUrl = this.baseUrl + ":" + this.accountId + "/sgChat/";
    private final String hubName = "ChatHub";

    static {
        Companion = new Companion(null);
        cancelChatServiceName = "com.renvatro.android.PanicAssistant.service.impl.CancelChatBackgroundService";
    }

    private void connectToHub() {

        // Called from onCreate and again on a failed async send. Each call closes the previous
        // connection, builds a new one and registers this service as listener.
        if (connection != null) {
            closeConnection();
        }
        connection = new HubConnectionImpl(hubUrl + hubName, authHeader);
        connection.addConnectionListener(ChatService.this);
        connection.addListener(receiveEventName, this);
        connection.start();

    }

    /**
     * Enviar mensaje de chat
     */
    private void sendChatMessage(String message){
        try {
            connection.invoke(sendEventName, userId, getString(R.string.chatFrom), message, authHeader,true);
        } catch (Exception ex) {
            showToast(this, getString(R.string.error_sending_message), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Carga de mensajes de chat
     */
    private void loadChatMessages(String idRoom){

        // Stored so onMessageReceived can recognise this room's join notice and skip it.
        roomId = idRoom;

        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        String accountId = String.valueOf(companion.getMAppServerData().getPort());
        String baseUrl = companion.getMAppServerData().getIp();
        String forUrl = baseUrl + ":" + accountId;
        String url = forUrl + "/rest/search/getChatMessages?chatid=" + idRoom;
        Ref.ObjectRef<ArrayList<ChatMessageModel>> holder = new Ref.ObjectRef<>();
        holder.element = new ArrayList<>();

        HttpRequest request = new HttpRequest(
                url,
                companion.getInstance().getAwccUserToken(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean result, String response) {

                        String tag = ChatService.this.tag;
                        Log.d(tag, "result is: " + result + "\nresponse is: " + response);

                        if (result) {
                            try {
                                // The shared list is cleared before parsing. If parsing or the
                                // null check fails, the list stays empty and no refresh broadcast
                                // is sent.
                                ChatMessages.messages.clear();
                                Ref.ObjectRef<ArrayList<ChatMessageModel>> rowsHolder = holder;
                                ArrayList<ChatMessageModel> rows = (ArrayList<ChatMessageModel>) new Gson().fromJson(response, ChatMessageResponse.class).getRows();
                                Intrinsics.checkNotNull(rows);
                                rowsHolder.element = rows;
                                ChatMessages.messages.addAll(holder.element);
                                // "notifyAdapter" is the broadcast that tells the chat screen to
                                // refresh from ChatMessages.messages.
                                Intent  intent = new Intent().setAction("notifyAdapter");
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            ChatService chatService = ChatService.this;
                            chatService.showToast(chatService, getString(R.string.loading_data_error), 0);
                        }
                    }
                });

        AlertSender alertSender = new AlertSender();
        String s = tag + " - Accounts URL: " + url;
        alertSender.send(s);

        request.execute();
    }

    /**
     * Muestra una notificación de mensaje de chat recibido.
     *
     * @param text Título o contenido de la notificación.
     * @param message Objeto del modelo de chat con los datos del mensaje.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(String text, ChatMessageModel message) {
        // Messages sent by this user produce no notification.
        if (!Intrinsics.areEqual(message.getCms_fromObjectId(), userId)) {

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            String msg = message.getCms_message();
            if (msg == null) {
                msg = "";
            }

            Notification notification = notificationHelper.createContentNotification(text, msg).build();

            // Every message uses the same fixed id, so a new message replaces the previous
            // notification instead of stacking.
            int notificationId = 325;

            // The service enters the foreground to post the notification, then leaves it at once.
            // With false, the notification stays shown until the service ends.
            ChatService.this.startForeground(notificationId, notification);
            ChatService.this.stopForeground(false);

        }

    }


    /**
     * Envía un mensaje de chat al operador de forma asíncrona.
     * Si el envío falla, reconecta con el hub y reintenta el envío.
     *
     * @param accountId No se utiliza.
     * @param userId ID del usuario que envía el mensaje.
     * @param message Texto del mensaje a enviar.
     */
    public final void sendChatMessageAsync(String accountId, String userId, String message) {

        // Runs off the main thread. On failure it reconnects and retries once through
        // sendChatMessage, which only shows a toast if that retry also fails.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    connection.invoke(
                            sendEventName,
                            ChatService.this.userId,
                            userId,
                            message,
                            authHeader,
                            false
                    );
                } catch (Exception e) {
                    ChatService.this.showToast(ChatService.this, e.getMessage(), 0);
                    ChatService.this.connectToHub();
                    ChatService.this.sendChatMessage(message);
                }

                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * Carga los mensajes de chat asociados a una sala específica de forma asíncrona.
     *
     * @param idRoom ID de la sala de chat de la cual se obtendrán los mensajes.
     */
    public final void loadMessages(String idRoom) {

        // loadChatMessages is called from the background thread. Its response callback touches the
        // shared message list and sends the broadcast.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ChatService.this.loadChatMessages(idRoom);

                return null;

            }
        }.execute(new Void[0]);
    }

    /**
     * Muestra un Toast en el contexto actual.
     *
     * @param context Contexto en el que se mostrará el mensaje.
     * @param message Texto del mensaje.
     * @param duration Duración del mensaje (Toast.LENGTH_SHORT o Toast.LENGTH_LONG).
     */
    public final void showToast(Context context, String message, int duration) {
        // Posts to the main looper because callers include AsyncTask background threads and hub
        // callbacks, and a Toast must be shown from a looper thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> Toast.makeText(context, message, duration).show());
    }

    /**
     * Callback cuando la conexión con el hub de chat se establece correctamente.
     */
    @Override
    public void onConnected() {
        showToast(this, getString(R.string.connected), Toast.LENGTH_SHORT);
    }

    /**
     * Callback cuando se recibe un mensaje del hub de chat.
     *
     * @param message Objeto ChatMessage con los datos del mensaje recibido.
     */
    @Override
    public void onMessageReceived(ChatMessage message) {

        if (Intrinsics.areEqual(message != null ? message.getEventName() : null,
                receiveEventName)) {

            // Argument 1 is the message text and argument 0 the sender id, both with quotes
            // stripped. This assumes the event always carries at least two arguments.
            String param = message.getArguments()[1].toString();

            // Skips the server's "se unió a <room>" join notice for the current room. The match
            // ignores case.
            if (!StringsKt.contains(StringsKt.replace(param, "\"", "", false), ("se uni\u00f3 a " + roomId), true)) {
                ChatMessageModel messageModel = new ChatMessageModel();

                messageModel.setChs_createDate(Calendar.getInstance().getTime().toString());
                String message1 = message.getArguments()[1].toString();
                messageModel.setCms_message(StringsKt.replace(message1, "\"", "", false));
                String param2 = message.getArguments()[0].toString();
                messageModel.setCms_fromObjectId(StringsKt.replace(param2, "\"", "", false));
                SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm:ss a");
                String format = dateFormat.format(new Date());
                messageModel.setCms_dateCreated(format);

                ArrayList<ChatMessageModel> arrayList = new ArrayList<>();
                arrayList.add(messageModel);
                ChatMessages.messages.addAll(arrayList);
                Intent intent = new Intent().setAction("notifyAdapter");
                sendBroadcast(intent);
                String message2 = messageModel.getCms_message();
                // The operator's closing message is still added to the list, but it does not raise
                // a notification.
                if (!Intrinsics.areEqual(message2, "El chat fue cerrado por el operador")) {
                    showNotification("SmartPanic", messageModel);
                }
            }
        }
    }

    /**
     * Callback cuando se envía un mensaje hacia el hub de chat.
     *
     * @param message Objeto ChatMessage con los datos del mensaje enviado.
     */
    @Override
    public void onMessageSent(ChatMessage message) {

    }

    /**
     * Callback cuando la conexión con el hub de chat se cierra.
     */
    @Override
    public void onDisconnected() {
        showToast(this, getString(R.string.disconnected), Toast.LENGTH_SHORT);
    }

    /**
     * Callback cuando ocurre un error en la conexión o el envío de mensajes.
     *
     * @param error Objeto Exception con información del error.
     */
    @Override
    public void onError(Exception error) {
        showToast(this, error != null ? error.getMessage() : null, Toast.LENGTH_SHORT);
    }

    /**
     * Inicializa el servicio, prepara el identificador de autenticación
     * y conecta el hub de mensajes de chat.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(this.tag, "onCreate");

        // Computed once per service instance. A token changed later is not picked up until the
        // service is recreated.
        authHeader = "OAuth_Token=" + RenvaTroApplication.getInstance().getAwccUserToken();
        userId = String.valueOf(RenvaTroApplication.getInstance().getAwccUserId()) != null
                ? String.valueOf(RenvaTroApplication.getInstance().getAwccUserId())
                : "";

        this.handler = new Handler(Looper.getMainLooper());
        this.connectToHub();
    }

    /**
     * Se llama cuando el servicio vuelve a ser iniciado mediante startService.
     *
     * @param intent Intent utilizado para iniciar el servicio.
     * @param flags Flags adicionales sobre el inicio.
     * @param startId Identificador único del comando de inicio.
     * @return Constante que indica cómo se comportará el servicio si se cierra.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The empty model has no sender id, so it passes the own-message check and shows "Chat"
        // with empty text.
        showNotification("Chat", new ChatMessageModel());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Se llama cuando el servicio es destruido.
     * Desconecta listeners y detiene la conexión con el hub de chat.
     */
    @Override
    public void onDestroy() {
        // connection is always set by onCreate, so it is non-null here.
        closeConnection();
        super.onDestroy();
    }

    /** Listeners are removed before stop so no callback reaches this service. */
    private void closeConnection() {
        this.connection.removeConnectionListener(this);
        this.connection.removeListener(this.receiveEventName, this);
        this.connection.stop();
    }

    /**
     * Se llama cuando se desvincula un cliente del servicio.
     *
     * @param intent Intent utilizado para desvincularse del servicio.
     * @return true si se desea que onRebind() sea llamado en futuras conexiones;
     * false de lo contrario.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Devuelve el binder que permite la interacción directa con el servicio.
     *
     * @param intent Intent utilizado para enlazarse al servicio.
     * @return Objeto binder para la comunicación con el servicio.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final class LocalBinder extends Binder {

        public final ChatService getService(String idRoom) {
            ChatService.this.sendChatMessage(idRoom);
            return ChatService.this;
        }
    }
}
