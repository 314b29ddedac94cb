// Stand-in for a MongoDB server, which cannot be installed here: mongo-java-server's in-memory
// backend, listening on localhost (port 27017 unless one is given). Its data is lost when it stops.
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		new MongoServer(new MemoryBackend()).bind("localhost", port);
		System.out.println("MongoDB stand-in listening on localhost:" + port);
		Thread.currentThread().join();
	}
}
