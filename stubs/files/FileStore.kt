// Stand-in for the crash-report SDK's file store: the folder its files live in.
package files

import java.io.File

class FileStore(val rootDir: File)
