// Part of the stand-in backend (see StubServer.kt): the banner endpoints.
package stubs.server

internal fun StubServer.bannerRoutes() {
}
