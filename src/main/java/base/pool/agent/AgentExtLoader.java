package base.pool.agent;

import base.logger.SimpleLogger;
import base.util.ExtString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AgentExtLoader extends ClassLoader {
	static protected SimpleLogger logger = SimpleLogger
			.getInitLogger(AgentExtLoader.class);

	private boolean parentFirst = false;

	private String path;

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/*
	 * Creates the loader with the specified parent.
	 */
	public AgentExtLoader(ClassLoader classLoader) {
		super(classLoader);
	}

	/*
	 * The lookup order is determined by the 'parentFirst' flag. If set to
	 * 'true' the parent is asked first, like a normal class loader. If
	 * 'parentFirst' is 'false', the local class paths are searched first and
	 * the parent only for classes not found there.
	 */
	public Class loadClass(String name) throws ClassNotFoundException {
		Class cl = null;

		/*
		 * first see if we've already loaded it
		 */
		if ((cl = findLoadedClass(name)) != null) {
			return cl;
		}

		/*
		 * if not loaded, search the local repository first
		 */
		if (!parentFirst) {
			if ((cl = findClass(name)) == null) {
				/*
				 * if not found, then let the parent handle it
				 */
				return getParent().loadClass(name);
			} else {
				return cl;
			}
		}

		/*
		 * If we've been instructed to load from the parent first, then do so.
		 */
		try {
			cl = getParent().loadClass(name);
		} catch (ClassNotFoundException ex) {
		}
		if (cl == null) {
			if ((cl = findClass(name)) == null) {
				throw new ClassNotFoundException();
			} else {
				return cl;
			}
		} else {
			return cl;
		}
	}

	/*
	 * When asked to find a class, the extended class loader will first look
	 * locally for a file of the proper name. If it exists, it will read the
	 * bytes and create the class. Otherwise, it will return null.
	 */
	protected Class findClass(String name) {
		byte[] b = loadClassData(name);
		if (b == null) {
			return null;
		} else {
			Class c = defineClass(name, b, 0, b.length);
			return c;
		}
	}

	/*
	 * Defines the class from the given bytes unless it is already loaded.
	 */
	public Class addClass(String className, byte[] b) {
		Class cl = null;
		if ((cl = findLoadedClass(className)) == null) {
			cl = defineClass(className, b, 0, b.length);
		}
		return cl;
	}

	public static byte[] findClassData(Class clazz) {
		byte[] aData = null;

		ProtectionDomain protectDomain = clazz.getProtectionDomain();

		URL context = protectDomain.getCodeSource().getLocation();

		String sFileName = context.getFile();

		String className = ExtString.replace(clazz.getName(), ".",
				File.separator)
				+ ".class";

		sFileName = ExtString.replace(sFileName, className, "");

		InputStream in = findInputStream(sFileName, className);
		if (in == null) {
			return aData;
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			while (true) {
				int i = in.read(buffer);
				if (i == 0 || i == -1) {
					break;
				}
				baos.write(buffer, 0, i);
			}
			in.close();
			in = null;
			buffer = null;
			aData = baos.toByteArray();
			logger.debug("find class [" + clazz.getName()
					+ "] data size [" + aData.length + "]");

			baos.close();
			baos = null;
		} catch (Exception e) {
			logger.warn("", e);
		}
		return aData;
	}

	private static InputStream findInputStream(String classPath, String className) {
		InputStream in = null;
		File file = new File(classPath);
		if (!file.isDirectory()) {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(file);
			} catch (Exception ex) {
				logger.warn("", ex);
			}
			if (zipFile == null) {
				return in;
			}
			Enumeration enumList = zipFile.entries();
			while (enumList.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) enumList.nextElement();
				String fileName = ze.getName();
				fileName = ExtString.replace(fileName, "/", File.separator);
				if (fileName.equals(className)) {
					try {
						logger.debug("success find class ["
								+ className + "] data in [" + file + "]");
						in = new ByteArrayInputStream(zipFile.getInputStream(ze).readAllBytes());
						break;
					} catch (Exception e) {
						logger.warn("", e);
						break;
					}
				}
			}
			try {
				zipFile.close();
			} catch (Exception ex) {
			}
		} else {
			int index = classPath.lastIndexOf(File.separator);
			if (index < classPath.length() - 1) {
				classPath += File.separator;
			}
			classPath += className;
			file = new File(classPath);
			if (file.exists()) {
				try {
					logger.debug("success find class ["
							+ className + "] data in [" + file + "]");
					in = new FileInputStream(file);
				} catch (Exception e) {
					logger.warn("", e);
				}
			}
		}
		return in;
	}

	/*
	 * Loads the class from the local repository.
	 */
	protected byte[] loadClassData(String name) {
		String[] paths = null;
		logger.info("load class [" + name + "] data...");
		String className = ExtString.replace(name, ".", File.separator)
				+ ".class";
		logger.debug("convert class [" + name + "] to ["
				+ className + "]");
		if (this.path == null) {
			ProtectionDomain protectDomain = this.getClass()
					.getProtectionDomain();

			URL context = protectDomain.getCodeSource().getLocation();

			String sFileName = context.getFile();
			sFileName = ExtString.replace(sFileName, className, "");

			paths = new String[1];
			paths[0] = sFileName;
			logger.info("load class [" + name
					+ "] data use default classpath[" + sFileName + "] for["
					+ getClass() + "] ");
		} else {
			logger.info("load class [" + name
					+ "] data use set classpath[" + path + "]");
			paths = path.split(";");
		}
		InputStream in = null;
		for (int i = 0; i < paths.length; i++) {
			String classPath = paths[i];
			logger.debug("try to find class [" + name
					+ "] data in [" + classPath + "]...");
			in = findInputStream(classPath, className);
			if (in != null) {
				logger.debug("find class [" + name
						+ "] data in [" + classPath + "]");
				break;
			}
		}
		if (in != null) {

			byte[] aData = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				while (true) {
					int i = in.read(buffer);
					if (i == 0 || i == -1) {
						break;
					}
					baos.write(buffer, 0, i);
				}
				in.close();
				in = null;
				buffer = null;
				aData = baos.toByteArray();
				logger.debug("find class [" + name
						+ "] data size [" + aData.length + "]");

				baos.close();
				baos = null;
			} catch (Exception e) {
				logger.warn("", e);
			}
			logger.info("load class [" + name
					+ "] data success");
			return aData;
		}
		logger.info("load class [" + name + "] data fail");
		return null;
	}

	public boolean isParentFirst() {
		return parentFirst;
	}

	public void setParentFirst(boolean parentFirst) {
		this.parentFirst = parentFirst;
	}
}
