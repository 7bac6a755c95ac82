package app.db.support

import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor(val executor: Executor): Executor {
	val taskQueue = ArrayDeque<Runnable>()
	val lockObject: Any = Any();
	var runningTask: Runnable? = null
	
	fun scheduleNext() {
		synchronized(lockObject) {
			runningTask = taskQueue.poll()
			if(runningTask != null)
				executor.execute(runningTask)
		}
	}
	
	override fun execute(command: Runnable) {
		synchronized(lockObject) {
			// Each task schedules the next one when it finishes, so tasks run one after another
			taskQueue.offer(Runnable {
				try {
					command.run()
				} finally {
					// In finally so a task that throws still starts the next one.
					scheduleNext()
				}
			})
			// A null runningTask means the executor is idle; otherwise the running task's
			// scheduleNext picks this one up.
			if(runningTask == null)
				scheduleNext()
		}
	}
}
