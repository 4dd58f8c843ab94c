/*
 * Builds the log collection object graph by hand. Each field is a Provider, and
 * DoubleCheck.provider makes one instance on the first get and returns that same instance
 * afterwards. The context comes from the module and the config from the core component. The inject
 * methods fill fields of WorkManager tasks with these shared objects.
 */
package co.brimevio.plus.logcollection.di;

import android.content.Context;

import co.brimevio.plus.dagger.CoreComponent;
import co.brimevio.plus.internal.BrimevioConfig;
import co.brimevio.plus.logcollection.LogCollectionController;
import co.brimevio.plus.logcollection.LogCollectionManager;
import co.brimevio.plus.logcollection.LogCollector;
import co.brimevio.plus.logcollection.storage.LogDatabaseProvider;
import co.brimevio.plus.logcollection.storage.LogStoreFactory;
import co.brimevio.plus.logcollection.storage2.LogCollectionPrefs;
import co.brimevio.plus.logcollection.tasks.AutoStopTask;
import co.brimevio.plus.logcollection.tasks.DbCleanerTask;
import co.brimevio.plus.logcollection.tasks.LogSyncerTask;
import co.brimevio.plus.logcollection.upload.LogUploader;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the log collection objects from LogCollectionModule and CoreComponent. The database
 * provider, the manifest values, the controller and the LogCollector are created once per
 * component, so the handler that AutoStopTask removes is the one that was added.
 */
public final class LogCollectionComponentImpl implements LogCollectionComponent {
  public final Provider<Context> contextProvider;

  public final Provider<BrimevioConfig> configProvider;

  public final Provider<LogDatabaseProvider> databaseProvider;

  public final Provider<LogCollectionManager> managerProvider;

  public final Provider<LogCollectionController> controllerProvider;

  public final Provider<LogCollector> logCollectorProvider;

  public LogCollectionComponentImpl(LogCollectionModule module, final CoreComponent coreComponent) {
    // checkNotNull fails at construction if the module holds no context, rather than later on
    // first use.
    final Context context = Preconditions.checkNotNull(module.getContext());
    this.contextProvider = () -> context;
    // Not cached: each get calls coreComponent.config() again and throws a NullPointerException
    // with this message if it returns null.
    this.configProvider = () -> Preconditions.checkNotNull(coreComponent.config(), "Cannot return null from a non-@Nullable component method");
    this.databaseProvider = DoubleCheck.provider(new LogStoreFactory(contextProvider));
    this.managerProvider = DoubleCheck.provider(() -> new LogCollectionManager(contextProvider.get()));
    this.controllerProvider = DoubleCheck.provider(() -> new LogCollectionController(contextProvider.get(), configProvider.get(), managerProvider.get()));
    // LogUploader is made inside this lambda, so only one exists, and it shares the single
    // database provider and controller with the rest of the graph.
    this.logCollectorProvider = DoubleCheck.provider(() -> new LogCollector(contextProvider.get(),
        new LogUploader(contextProvider.get(), databaseProvider.get(), controllerProvider.get()),
        databaseProvider.get(), configProvider.get()));
  }

  @Override
  public LogCollector logCollector() {
    return logCollectorProvider.get();
  }

  @Override
  public BrimevioConfig brimevioConfig() {
    return configProvider.get();
  }

  @Override
  public LogCollectionController logCollectionController() {
    return controllerProvider.get();
  }

  @Override
  public LogCollectionPrefs logCollectionPrefs() {
    // Not cached: every call returns a new LogCollectionPrefs.
    return new LogCollectionPrefs(contextProvider.get());
  }

  @Override
  public LogCollectionManager logCollectionManager() {
    return managerProvider.get();
  }

  @Override
  public void injectLogSyncer(LogSyncerTask syncerTask) {
    // Sets the field directly, giving the syncer the same collector that postInitialize started.
    syncerTask.logCollector = logCollectorProvider.get();
  }

  @Override
  public void injectDbCleaner(DbCleanerTask task) {
    // The cleaner gets the same database provider that the collector and uploader write through.
    task.database = databaseProvider.get();
  }

  @Override
  public void injectAutoStop(AutoStopTask task) {
    // AutoStopTask has no injected fields; it asks the component for the collector itself.
  }
}
