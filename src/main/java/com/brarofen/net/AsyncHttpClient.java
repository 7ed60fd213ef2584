/*
 * Tracks HTTP downloads for the thread that builds it and relays their progress to a Listener.
 * Calls such as add, cancel and stop change the transaction list on the calling thread and post
 * the work (start, cancel, stop, file and cache deletion) to NioService. Transactions report back
 * through sendMessage or sendMessageDelayed, which queue Android messages to the handler.
 * handleMessage matches the sender to a live transaction by identity and updates its response and
 * tracker. It then calls the listener, and drops the transaction on complete or error or swaps in
 * a fresh one on retry.
 */
package com.brarofen.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brarofen.net.db.DBOperator;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class AsyncHttpClient {

	/**
	 * Reserved id that generateId never returns, so it can mark a missing id.
	 */
	static final long INVALID_ID = 0;
	/**
	 * Message codes carried in Message.what; handleMessage expects the first argument of each
	 * message to be the sending transaction.
	 */
	static final int MSG_REQUEST_START = 1;
	static final int MSG_RESOLVED_IP = 2;
	static final int MSG_CONNECTED = 3;
	static final int MSG_DATA_AVAILABLE = 4;
	static final int MSG_DATA_RECEIVE = 5;
	static final int MSG_ERROR = 6;
	static final int MSG_COMPLETE = 7;
	static final int MSG_RETRY = 8;

	private long idGenerator;

	private DBOperator dbOperator;

	/**
	 * Pre-increments and skips zero, so after wrapping from -1 the next id is 1 rather than
	 * INVALID_ID; starting from 0 it gives 1, then 2.
	 */
	private long generateId() {
		if (++idGenerator == 0) {
			++idGenerator;
		}
		return idGenerator;
	}

	public interface Listener {
		void onDataAvailable(long id);

		void onProgress(long id);

		void onError(long id);

		void onComplete(long id);
	}

	private final Handler handler;
	private final LinkedList<HttpTransaction> transactions;
	private final Listener listener;

	public AsyncHttpClient(final Context context, Listener listener) {
		this.listener = listener;
		// Bound to the constructing thread's looper, so handleMessage and its changes to the
		// transaction list run on that thread.
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Object[] objs = (Object[]) msg.obj;
				HttpTransaction trans = findTransaction(objs[0]);
				// The sender is no longer tracked, for example after cancel or stop removed it; if
				// a transaction with its id is still listed the message code is logged, and the
				// message is dropped either way.
				if (trans == null) {
					long id = INVALID_ID;
					if (objs[0] instanceof StringDownloader) {
						id = ((StringDownloader) objs[0]).id;
					} else if (objs[0] instanceof FileDownloader) {
						id = ((FileDownloader) objs[0]).id;
					}
					HttpTransaction err = findTransaction(id);
					if (err != null) {
						Log.e("AsyncHttpClient", "error msg: " + msg.what);
					}
					return;
				}
				switch (msg.what) {
				case MSG_REQUEST_START:
					trans.response.tracker.startNewTrack((String) objs[1]);
					break;
				case MSG_RESOLVED_IP:
					trans.response.tracker.resolvedIp((String) objs[1]);
					break;
				case MSG_CONNECTED:
					trans.response.tracker.connected();
					break;
				// objs[1] is the byte count received so far and objs[2] the total size, both boxed
				// Longs.
				case MSG_DATA_AVAILABLE:
					trans.response.tracker.headerReceived();
					trans.response.setReceived((Long) objs[1]);
					trans.response.setTotalSize((Long) objs[2]);
					listener.onDataAvailable(trans.id);
					break;
				case MSG_DATA_RECEIVE:
					trans.response.setReceived((Long) objs[1]);
					listener.onProgress(trans.id);
					break;
				case MSG_COMPLETE:
					trans.response.tracker.bodyReceived();
					listener.onComplete(trans.id);
					// Removing only after the listener call lets onComplete still reach the
					// response through findResponse.
					transactions.remove(trans);
					break;
				case MSG_ERROR:
					listener.onError(trans.id);
					transactions.remove(trans);
					break;
				case MSG_RETRY:
					// The replacement is started through add, so it is listed, posted to
					// NioService and reports under its own id().
					HttpTransaction retrys = trans.genRetryHttpTransaction();
					transactions.remove(trans);
					add(retrys);
					break;
				default:
					throw new RuntimeException("unknown message: " + msg.what);
				}
			}
		};
		this.transactions = new LinkedList<HttpTransaction>();
		// The database handle is opened on the service thread; getDbOperator returns null until
		// this runnable has run.
		NioService.getService().post(new Runnable() {
			@Override
			public void run() {
				dbOperator = DBOperator.getInstance(context);
			}
		});
	}

	public long add(AsyncHttpRequest request, File path) {
		return add(new FileDownloader(this, generateId(), request, path));
	}

	public long add(AsyncHttpRequest request) {
		return add(new StringDownloader(this, generateId(), request));
	}

	/**
	 * The transaction is listed before its start is posted, so the first messages it sends find a
	 * match.
	 */
	private long add(final HttpTransaction task) {
		transactions.add(task);
		NioService.getService().post(new Runnable() {
			@Override
			public void run() {
				task.start();
			}
		});
		return task.id();
	}

	public AsyncHttpResponse findResponse(long id) {
		HttpTransaction trans = findTransaction(id);
		return (trans != null) ? trans.response() : null;
	}

	/**
	 * Removing before posting the cancel means any messages still queued from the task are dropped
	 * in handleMessage.
	 */
	public void cancel(long id) {
		final HttpTransaction task = findTransaction(id);
		if (task != null) {
			transactions.remove(task);
			NioService.getService().post(new Runnable() {
				@Override
				public void run() {
					task.cancel();
				}
			});
		}
	}

	/**
	 * Deletes the cache file for the uri and its database record on the service thread; the result
	 * of File.delete is ignored.
	 */
	public void deleteCache(final String uri) {
		NioService.getService().post(new Runnable() {
			public void run() {
				File file = new File(DownloadUtils.getCachePath(uri));
				file.delete();
				dbOperator.delete(uri);
			}
		});
	}

	/**
	 * IOException from the forced delete is swallowed, so callers get no failure signal.
	 */
	public void deleteFile(final String path) {
		NioService.getService().post(new Runnable() {
			public void run() {
				try {
					DownloadUtils.forceDelete(new File(path));
				} catch (IOException ex) {
				}
			}
		});
	}

	public void stop(long id) {
		final HttpTransaction task = findTransaction(id);
		if (task != null) {
			transactions.remove(task);
			NioService.getService().post(new Runnable() {
				@Override
				public void run() {
					task.stop();
				}
			});
		}
	}

	/**
	 * Throws while any transaction is still listed; completed, failed, cancelled and stopped ones
	 * have already been removed.
	 */
	public void close() {
		if (!transactions.isEmpty()) {
			throw new RuntimeException("has task");
		}
	}

	DBOperator getDbOperator() {
		return dbOperator;
	}

	/**
	 * Only queues a message, so transactions can call it from the service thread; args becomes
	 * msg.obj and is unpacked as an Object[] in handleMessage.
	 */
	void sendMessage(int msg, Object... args) {
		handler.sendMessage(Message.obtain(handler, msg, args));
	}

	void sendMessageDelayed(int msg, long delayMillis, Object... args) {
		handler.sendMessageDelayed(Message.obtain(handler, msg, args),
				delayMillis);
	}

	private HttpTransaction findTransaction(long id) {
		for (HttpTransaction transaction : transactions) {
			if (transaction.id() == id) {
				return transaction;
			}
		}
		return null;
	}

	/**
	 * Matches by reference, so only the exact transaction object that sent a message is found.
	 */
	private HttpTransaction findTransaction(Object object) {
		for (HttpTransaction transaction : transactions) {
			if (transaction == object) {
				return transaction;
			}
		}
		return null;
	}

}
