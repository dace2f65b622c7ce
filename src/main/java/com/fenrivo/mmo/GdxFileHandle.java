package com.fenrivo.mmo;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.InputStream;

/**
 * A file handle over an already opened stream, so libGDX loaders (pixmaps, particle effects) can
 * read assets that the FilesManager opened. It can be read once; its length is unknown.
 */
public class GdxFileHandle extends FileHandle {
	private final InputStream inputStream;

	public GdxFileHandle(InputStream inputStream) {
		super(new File(""), Files.FileType.Absolute);
		this.inputStream = inputStream;
	}

	@Override
	public InputStream read() {
		return inputStream;
	}

	@Override
	public long length() {
		return 0;
	}
}
