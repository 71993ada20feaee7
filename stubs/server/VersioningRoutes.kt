// Part of the stand-in backend (see StubServer.kt): the versioning endpoints.
package stubs.server

internal fun StubServer.versioningRoutes() {
}
