/*
 * Serves several roles, chosen by constructor and by the method called. As file storage, it reads
 * and writes one object through a stream serializer and deletes the file when either fails. With
 * the two-object constructor, onComplete removes a pair from a task runner's pendingTasks under
 * the runner's lock and returns the handle unchanged. get builds a ContextHolder from a context
 * and a config, each fetched from a value provider. Each method casts the two fields to its own
 * types, so it needs an instance built with those types.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import injection.Storage;
import instanceid.TaskRunner;
import providers.ValueProvider;
import tasks.TaskContinuation;
import tasks.TaskHandle;
import transport.ContextHolder;
import transport.HolderConfig;

public final class FileStorage implements Storage, TaskContinuation
{
	public final Object file;
	public final Object serializer;

	public FileStorage(final File file, final String name, final int version, final SerializerFactory factory)
	{
		this.file = file;
		this.serializer = new WrappedSerializer(new RecordSerializer(name, version, factory));
	}

	public FileStorage(final Object first, final Object second)
	{
		this.file = first;
		this.serializer = second;
	}

	// A file that cannot be read is deleted
	public final Object read()
	{
		final File file = (File) this.file;
		// A null or missing file yields null without touching the serializer.
		if (file == null)
		{
			return null;
		}
		if (!file.exists())
		{
			file.getName();
			return null;
		}
		FileInputStream fileInputStream = null;
		Object result = null;
		boolean failed = false;
		try
		{
			fileInputStream = new FileInputStream(file);
			result = ((StreamSerializer) this.serializer).deserialize(fileInputStream);
		}
		catch (Exception ex)
		{
			file.getName();
			Log.getStackTraceString(ex);
			failed = true;
		}
		finally
		{
			StreamUtils.closeQuietly(fileInputStream);
		}
		// The file is deleted only after the stream is closed in finally. The next read then finds
		// no file and returns null instead of failing again.
		if (failed)
		{
			file.getName();
			file.delete();
		}
		return result;
	}

	// A file that cannot be written is deleted
	public final void write(Object data)
	{
		FileOutputStream fileOutputStream = null;
		boolean failed = false;
		try
		{
			// Parent directory creation comes first, and its failure becomes an IOException so it
			// takes the same delete path as a serialization error.
			if (!FileUtils.createParentDirectory((File) this.file))
			{
				throw new IOException("Cannot create parent directory!");
			}
			fileOutputStream = new FileOutputStream((File) this.file);
			((StreamSerializer) this.serializer).serialize(fileOutputStream, data);
		}
		catch (Exception ex)
		{
			((File) this.file).getName();
			Log.getStackTraceString(ex);
			failed = true;
		}
		finally
		{
			StreamUtils.closeQuietly(fileOutputStream);
		}
		// A failed write deletes the file, so read is never left a partly written file to parse.
		if (failed)
		{
			((File) this.file).getName();
			((File) this.file).delete();
		}
	}

	@Override
	public final Object onComplete(final TaskHandle taskHandle)
	{
		final TaskRunner taskRunner = (TaskRunner) this.file;
		final Pair pair = (Pair) this.serializer;
		synchronized (taskRunner)
		{
			taskRunner.pendingTasks.remove(pair);
			return taskHandle;
		}
	}

	@Override
	public final Object get()
	{
		// Both providers are queried on every call, so each call builds a new ContextHolder.
		final Context context = (Context)((ValueProvider)this.file).get();
		final Object config = ((ValueProvider)this.serializer).get();
		return new ContextHolder(context, (HolderConfig) config);
	}
}
