/*
 * Starts with a copy of another instance's entries, or empty by default.
 */
package extras

class MutableCreationExtras : CreationExtras {
    constructor(initialExtras: CreationExtras = object : CreationExtras() {}) {
        map.putAll(initialExtras.map)
    }
}
