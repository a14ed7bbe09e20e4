package com.dorvilix.splusserver.util.sessions;

import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.session.SessionJobStartup;
import com.dorvilix.splusserver.notification.NotificationListener;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.eNotificationMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for processing jobs using an S+ session pool.
 */
public final class SessionExecutionPool {

	private static final Log log = LogFactory.getLog(SessionExecutionPool.class);

	private ExpressionClient api;

	private List<String> sessionsIds = new ArrayList<String>();

	private Thread processingThread;
	private Map<String, String> jobSessionExecutionMap = new ConcurrentHashMap<String, String>();
	private Map<String, JobDefinition> submittedJobs = new ConcurrentHashMap<String, JobDefinition>();
	private LinkedBlockingDeque<JobDefinition> jobDefinitionQueue = new LinkedBlockingDeque<JobDefinition>();
	private LinkedBlockingDeque<String> freeSessionQueue = new LinkedBlockingDeque<String>();
	private Exception evalFailure;
	private CountDownLatch doneLatch;
	private final AtomicInteger unfinishedJobs = new AtomicInteger();

	/**
	 * Allocate a session pool of the specified size and prepare the session
	 * pool to run jobs across the pool.
	 * 
	 * @throws IllegalStateException
	 *             if no sessions are available.
	 */
	public SessionExecutionPool(ExpressionClient api, int sessionCountRequested) {
		// Sessions that fail to start are skipped, so the pool can be smaller than requested; zero
		// started sessions makes init throw.
		this.api = api;
		allocateSessionPool(sessionCountRequested);
		init();
	}

	/**
	 * Useful if there are existing session ids to use.
	 * 
	 * @throws IllegalStateException
	 *             if the session id array is empty.
	 */
	public SessionExecutionPool(ExpressionClient api, String... sessionIds) {
		// An empty array leaves the pool with no sessions, so init throws.
		this.api = api;
		for (int i = 0; i < sessionIds.length; ++i) {
			this.sessionsIds.add(sessionIds[i]);
		}
		init();
	}

	/**
	 * The listener is registered before any job can be submitted. The worker thread blocks on the
	 * free-session queue until reset fills it.
	 */
	protected void init() {
		if (getSessionCount() == 0) {
			throw new IllegalStateException("No sessions available to process requests");
		}
		registerJobCompletionListener();
		startProcessingThread();
		reset();
	}

	/**
	 * Reset module to its initial (reusable) state. This allows reusing the
	 * same session pool for additional jobs. A worker thread that ended on a failed
	 * submission is started again.
	 */
	public void reset() {
		jobSessionExecutionMap.clear();
		submittedJobs.clear();
		jobDefinitionQueue.clear();
		freeSessionQueue.clear();
		if (evalFailure != null) {
			startProcessingThread();
		}
		evalFailure = null;
		unfinishedJobs.set(0);
		doneLatch = new CountDownLatch(1);
		// Each session is queued twice, so up to two jobs can be submitted on one session at the
		// same time.
		for (String sessionId : sessionsIds) {
			freeSessionQueue.add(sessionId);
			freeSessionQueue.add(sessionId);
		}
	}

	public void addJob(String cmd, BinaryDataRequest request) {
		unfinishedJobs.incrementAndGet();
		this.jobDefinitionQueue.add(new JobDefinition(cmd, request));
	}

	/**
	 * Wait for all jobs to be processed
	 */
	public void await() throws InterruptedException {
		doneLatch.await();
		if (evalFailure != null) {
			throw new IllegalStateException("Failed to submtit job to server", evalFailure);
		}
	}

	/**
	 * Returns a copy, so callers cannot change the pool's bookkeeping.
	 */
	public Map<String, JobDefinition> getJobs() {
		return new HashMap<String, JobDefinition>(submittedJobs);
	}

	/**
	 * Runs on the worker thread. It waits for a free session first and then for a job. An
	 * interrupt from destroy ends the loop.
	 */
	protected void processQueuedJobs() {
		while (true) {
			String freeSession;
			JobDefinition jobDefinition;
			try {
				freeSession = freeSessionQueue.take();
				jobDefinition = jobDefinitionQueue.take();
			} catch (InterruptedException e) {
				break;
			}
			// The completion listener waits for this block, so a job that finishes before its id
			// is recorded is still seen.
			synchronized (this) {
				SplusDataResult res;
				try {
					res = api.eval(jobDefinition.cmd, new SessionJobStartup(freeSession), jobDefinition.request);
					if (log.isDebugEnabled()) {
						log.debug("Submitted a job on session: " + freeSession);
					}
				} catch (Exception e) {
					// The loop ends here, so no later job is submitted. await rethrows this failure,
					// and reset starts a new worker.
					evalFailure = e;
					doneLatch.countDown();
					break;
				}
				// The job id comes from the server reply. The completion listener uses it to find the
				// session to return to the free queue.
				jobSessionExecutionMap.put(res.getJobId(), freeSession);
				submittedJobs.put(res.getJobId(), jobDefinition);
			}
		}
	}

	protected void startProcessingThread() {
		processingThread = new Thread(new Runnable() {

			public void run() {
				processQueuedJobs();
			}
		});
		processingThread.setDaemon(true);
		processingThread.start();
	}

	/**
	 * Stopping one session does not depend on the others: a failure is printed and the loop
	 * continues.
	 */
	public void destroy() {
		if (processingThread != null) {
			processingThread.interrupt();
		}
		api.removeNotificationListener();
		for (String sessionId : sessionsIds) {
			try {
				api.stopSession(sessionId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void registerJobCompletionListener() {
		api.setNotificationListener(new NotificationListener() {
			public void handleNotification(NotificationMessage message) {
				// Only final status changes of jobs this pool submitted are handled. Other
				// notifications are ignored.
				synchronized (SessionExecutionPool.this) {
					if (eNotificationMessageType.eJobStatusChanged.equals(message.getType())
							&& submittedJobs.containsKey(message.getJobId()) && message.getJobStatus().isFinal()) {
						handleJobCompletion(message.getJobId(), message.getJobStatus());
					}
				}
			}
		});
	}

	/**
	 * JobDefinition is immutable, so the final status is recorded by replacing the entry. It is
	 * Waiting until then.
	 */
	protected void handleJobCompletion(String jobId, SplusStatus status) {
		JobDefinition jobTaskDefinition = submittedJobs.get(jobId);
		submittedJobs.put(jobId, new JobDefinition(jobTaskDefinition.cmd, jobTaskDefinition.request, status));
		String sessionId = jobSessionExecutionMap.get(jobId);
		jobSessionExecutionMap.remove(jobId);
		freeSessionQueue.add(sessionId);

		// await is released when every job added since the last reset has a final status.
		if (unfinishedJobs.decrementAndGet() == 0) {
			doneLatch.countDown();
		}
	}

	protected void allocateSessionPool(int sessionCountRequested) {
		for (int i = 0; i < sessionCountRequested; ++i) {
			try {
				sessionsIds.add(api.startSession());
			} catch (Exception e) {
				break;
			}
		}
		log.info("Started a pool with session count: " + getSessionCount());
	}

	public int getSessionCount() {
		return sessionsIds.size();
	}

	public static final class JobDefinition {

		public final String cmd;
		public final BinaryDataRequest request;
		public final SplusStatus status;

		private JobDefinition(String cmd, BinaryDataRequest request) {
			this(cmd, request, SplusStatus.Waiting);
		}

		private JobDefinition(String cmd, BinaryDataRequest request, SplusStatus status) {
			this.cmd = cmd;
			this.request = request;
			this.status = status;
		}
	}
}
