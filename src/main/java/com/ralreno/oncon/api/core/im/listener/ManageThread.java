/*
 * Buffers incoming messages of one kind and processes them on a pool of worker threads. The
 * dispatcher loop watches the shared message list and starts a DealThread whenever the list is
 * non-empty and fewer than size workers are alive. Each worker drains the list from the front
 * through the dealer chosen by type, then removes itself from threads. All workers share the
 * count, max and total timing counters.
 */
package com.ralreno.oncon.api.core.im.listener;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupChatMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupMNGMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.P2PChatMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.ZZZMsgDealer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.packet.Message;

/**
 * 类描述：消息处理缓冲类
 * 类名称：com.ralreno.oncon.api.core.im.listener.ManageThread
 *
 */
public class ManageThread extends Thread {
	public static final String TAG = "ManageThread";

	
	public enum Type {
		p2p, group, mng, ext, groupsubject;
	}
	
	public Type type;

	public List<Message> messages;

	/**
	 * The dispatcher loop checks this on each pass, and setting it true ends that loop; workers
	 * already running still finish draining the list.
	 */
	public boolean stopThread = false;

	/**
	 * Cap on concurrently running workers; the dispatcher starts a new one only while
	 * threads.size() is below it.
	 */
	public int size = 20;

	/**
	 * Synchronized because workers remove themselves from it while the dispatcher adds to it and
	 * reads its size.
	 */
	public List<Thread> threads = Collections.synchronizedList(new LinkedList<Thread>());

	public AtomicLong count = new AtomicLong(0);// 已处理的消息数
	public AtomicLong max = new AtomicLong(0);// 每次无缓冲下消息处理消耗最大时间
	public AtomicLong total = new AtomicLong(0);// 每次无缓冲下消息处理消耗总时间

	public ManageThread(List<Message> messages, Type type) {
		super();
		this.messages = messages;
		this.type = type;
	}

	/**
	 * Raises max to time unless max is already at least as large. If another worker changes max
	 * between get and compareAndSet, the loop re-reads it. With max 30 and time 50 it becomes 50;
	 * with max 60 it stays 60.
	 */
	private void updateMax(long time) {
		long prev;
		while (time > (prev = max.get()) && !max.compareAndSet(prev, time)) {
		}
	}

	public class DealThread extends Thread {

		@Override
		public void run() {
			try {

				// Type is fixed for the whole ManageThread, so each worker takes one branch. The
				// ext value matches none of them, and such a worker goes straight to the finally
				// block.
				if (Type.p2p.ordinal() == type.ordinal()) {
					P2PChatMsgDealer p2PChatMsgDealer = new P2PChatMsgDealer();
					while (messages.size() > 0) {
						Message message = null;
						try {
							// Another worker may take the last message between the size check and
							// this remove, so the exception is treated as an empty take and the
							// loop checks the size again.
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e) {
							message = null;
						}

						if (message != null) {
							long start = System.currentTimeMillis();
							p2PChatMsgDealer.handleP2PMessage(message);
							long time = System.currentTimeMillis() - start;
							updateMax(time);
							Log.e(TAG, "Type:" + type.ordinal() + ";count:" + count.addAndGet(1) + ";max:"
									+ max.get() + ";total:" + total.addAndGet(time) + ";size:" + threads.size());
						}
					}
				} else if (Type.group.ordinal() == type.ordinal()) {
					GroupChatMsgDealer msgDealer = new GroupChatMsgDealer();
					while (messages.size() > 0) {
						Message message = null;
						try {
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e) {
							message = null;
						}

						if (message != null) {
							long start = System.currentTimeMillis();
							msgDealer.handleGroupMessage(message);
							long time = System.currentTimeMillis() - start;
							updateMax(time);

							Log.e(TAG, "Type:" + type.ordinal() + ";count:" + count.addAndGet(1) + ";max:"
									+ max.get() + ";total:" + total.addAndGet(time) + ";size:" + threads.size());
						}
					}

				} else if (Type.mng.ordinal() == type.ordinal()) {
					GroupMNGMsgDealer groupMNGMsgDealer = new GroupMNGMsgDealer();
					ExtMsgDealer extMsgDealer = new ExtMsgDealer();
					ZZZMsgDealer zzzMsgDealer = new ZZZMsgDealer();

					while (messages.size() > 0) {
						Message message = null;
						try {
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e) {
							message = null;
						}

						if (message != null) {
							long start = System.currentTimeMillis();
							String messageBody = message.getBody();
							// A null or empty body becomes "" so startsWith cannot fail, and
							// trimming keeps leading whitespace from hiding the prefix. A body
							// matching none of the three checks is still counted and timed.
							messageBody = TextUtils.isEmpty(messageBody) ? "" : messageBody.trim();
							if (messageBody.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
								groupMNGMsgDealer.handleGroupMNGMsg(message);
							} else if (messageBody.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
								extMsgDealer.handleMsg(message);
							} else if(OnconIMMessage.is000Msg(messageBody)){
								zzzMsgDealer.handleMsg(message);
							}

							long time = System.currentTimeMillis() - start;
							updateMax(time);

							Log.e(TAG, "Type:" + type.ordinal() + ";count:" + count.addAndGet(1) + ";max:"
									+ max.get() + ";total:" + total.addAndGet(time) + ";size:" + threads.size());
						}
					}
				}else if (Type.groupsubject.ordinal() == type.ordinal()) {
					GroupMNGMsgDealer groupMNGMsgDealer = new GroupMNGMsgDealer();
					
					while (messages.size() > 0) {
						Message message = null;
						try {
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e) {
							message = null;
						}

						if (message != null) {
							long start = System.currentTimeMillis();
							groupMNGMsgDealer.handleGroupSubjectMsg(message);

							long time = System.currentTimeMillis() - start;
							updateMax(time);

							Log.e(TAG, "Type:" + type.ordinal() + ";count:" + count.addAndGet(1) + ";max:"
									+ max.get() + ";total:" + total.addAndGet(time) + ";size:" + threads.size());
						}
					}
				}


			} catch (Throwable th) {
				Log.warn(th);
			} finally {
				try {
					// Done in finally so the slot is freed even after a Throwable; otherwise the
					// dispatcher would count a dead worker toward size.
					threads.remove(this);
				} catch (Exception e) {

				}
			}

		}

	}

	/**
	 * Sleeps one second while the list is empty or the pool is full. Otherwise it starts one
	 * worker per pass without sleeping, so a backlog quickly grows the pool up to size.
	 * Interruption is swallowed, so only stopThread ends the loop.
	 */
	@Override
	public void run() {
		while (true && !stopThread) {
			try {
				if ((messages.size() == 0 || threads.size() >= size)) {
					Thread.sleep(1000);
				} else {
					if (threads.size() < size) {
						Thread thread = new DealThread();
						threads.add(thread);
						thread.start();
					}
				}
			} catch (InterruptedException e) {
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
